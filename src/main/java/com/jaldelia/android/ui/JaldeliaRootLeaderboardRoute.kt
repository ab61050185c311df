/*
 * Binds the leaderboard screen to a navigation destination, showing the current app state and
 * wiring the screen's refresh action to the view model.
 */
package com.jaldelia.android.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import com.jaldelia.android.ui.viewmodel.AppUiState
import com.jaldelia.android.ui.viewmodel.AppViewModel

internal class JaldeliaRootLeaderboardRoute(
    private val viewModel: AppViewModel,
    private val uiState: State<AppUiState>
) {
    @Composable
    operator fun invoke(
        @Suppress("UNUSED_PARAMETER") animatedContentScope: AnimatedContentScope,
        @Suppress("UNUSED_PARAMETER") entry: NavBackStackEntry
    ) {
        LeaderboardScreen(
            uiState = uiState.value,
            onRefresh = remember(viewModel) { { viewModel.loadLeaderboard(true) } }
        )
    }
}
