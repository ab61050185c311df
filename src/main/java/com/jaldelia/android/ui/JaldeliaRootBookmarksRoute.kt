/*
 * Adapts the bookmarks screen to a navigation destination's content signature and passes only the
 * current app state through.
 */
package com.jaldelia.android.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import com.jaldelia.android.ui.viewmodel.AppUiState

internal class JaldeliaRootBookmarksRoute(
    private val uiState: State<AppUiState>
) {
    @Composable
    operator fun invoke(
        @Suppress("UNUSED_PARAMETER") animatedContentScope: AnimatedContentScope,
        @Suppress("UNUSED_PARAMETER") entry: NavBackStackEntry
    ) {
        // Reading uiState.value here makes this composable recompose whenever the shared state
        // changes.
        BookmarksScreen(uiState = uiState.value)
    }
}
