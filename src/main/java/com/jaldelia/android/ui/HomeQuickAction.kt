/*
 * Bundles the texts, accent colors, composable icon and click handler that describe one
 * home-screen quick action.
 */
package com.jaldelia.android.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal data class HomeQuickAction(
    val title: String,
    val subtitle: String,
    val detail: String,
    val badge: String,
    val accent: List<Color>,
    val icon: @Composable () -> Unit,
    val onClick: () -> Unit
)
