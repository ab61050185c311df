package com.jaldelia.android.ui

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Selected state is supplied by the caller.
 */
internal data class BottomNavItem(
    val label: String,
    val icon: ImageVector,
    val selected: Boolean,
    val onClick: () -> Unit
)
