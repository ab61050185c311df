/*
 * Shows the outcome of a session: it reads the session id from the route arguments, runs a loader
 * for that id as a launched effect, then renders the result screen with actions to start another
 * session or return home.
 */
package com.jaldelia.android.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jaldelia.android.ui.navigation.Route
import com.jaldelia.android.ui.viewmodel.AppUiState
import com.jaldelia.android.ui.viewmodel.AppViewModel

internal class JaldeliaRootResultRoute(
    private val viewModel: AppViewModel,
    private val navController: NavHostController,
    private val navigateToPrimary: (String, (() -> Unit)?) -> Unit,
    private val uiState: State<AppUiState>
) {
    @Composable
    operator fun invoke(
        @Suppress("UNUSED_PARAMETER") animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // Without an arguments bundle the id falls back to 0, and Bundle.getInt also yields 0 for
        // a missing key.
        val sessionId = backStackEntry.arguments?.getInt("sessionId") ?: 0
        // The remembered loader is the effect's block, so it runs again, rebuilt for the new id,
        // only when sessionId changes.
        LaunchedEffect(sessionId, remember(viewModel, sessionId) { JaldeliaRootSessionLoader(viewModel, sessionId) })

        ResultScreen(
            uiState = uiState.value,
            onStartNewSession = remember(viewModel, navController) {
                { chapterId: Int, level: Int ->
                    viewModel.startSession(chapterId, level) { newSessionId ->
                        navController.navigate(Route.Session.create(newSessionId))
                    }
                }
            },
            onHome = remember(navigateToPrimary) { { navigateToPrimary(Route.Home.value, null) } }
        )
    }
}
