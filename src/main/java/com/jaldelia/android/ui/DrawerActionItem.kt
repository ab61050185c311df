/*
 * Describes one drawer entry and its click handler; it stays unselected unless the caller sets
 * selected.
 */
package com.jaldelia.android.ui

import androidx.compose.ui.graphics.vector.ImageVector

internal data class DrawerActionItem(
    val label: String,
    val icon: ImageVector,
    val selected: Boolean = false,
    val supportingText: String = "",
    val onClick: () -> Unit
)
