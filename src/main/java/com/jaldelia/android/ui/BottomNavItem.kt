package com.jaldelia.android.ui

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Private, so usable only in this file. Selected state is supplied by the caller.
 */
private data class BottomNavItem(
    val label: String,
    val icon: ImageVector,
    val selected: Boolean,
    val onClick: () -> Unit
)
