/*
 * Mirrors BottomNavItem's fields in a private type visible only within this file.
 */
package com.jaldelia.android.ui

import androidx.compose.ui.graphics.vector.ImageVector

private data class SourceBottomNavItem(
    val label: String,
    val icon: ImageVector,
    val selected: Boolean,
    val onClick: () -> Unit
)
