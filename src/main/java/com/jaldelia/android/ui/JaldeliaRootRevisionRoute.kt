/*
 * Connects the revision screen to navigation: it renders the shared app state, lets the screen
 * request the revision overview from the view model, and turns a chosen chapter and level into a
 * new session that the controller then opens.
 */
package com.jaldelia.android.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jaldelia.android.ui.navigation.Route
import com.jaldelia.android.ui.viewmodel.AppUiState
import com.jaldelia.android.ui.viewmodel.AppViewModel

internal class JaldeliaRootRevisionRoute(
    private val viewModel: AppViewModel,
    private val navController: NavHostController,
    private val uiState: State<AppUiState>
) {
    @Composable
    operator fun invoke(
        @Suppress("UNUSED_PARAMETER") animatedContentScope: AnimatedContentScope,
        @Suppress("UNUSED_PARAMETER") entry: NavBackStackEntry
    ) {
        RevisionScreen(
            uiState = uiState.value,
            onLoadRevisionOverview = remember(viewModel) { viewModel::loadRevisionOverview },
            onStartWeakSession = remember(viewModel, navController) {
                { chapterId: Int, level: Int ->
                    viewModel.startSession(chapterId, level) { sessionId ->
                        navController.navigate(Route.Session.create(sessionId))
                    }
                }
            }
        )
    }
}
