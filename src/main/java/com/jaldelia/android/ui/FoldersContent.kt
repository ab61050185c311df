/*
 * Shows the folders screen from the shared UI state. Opening a chapter asks the view model to
 * start a session, and the callback, given the new session id, navigates to that session's route.
 */
package com.jaldelia.android.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.jaldelia.android.ui.navigation.Route
import com.jaldelia.android.ui.viewmodel.AppUiState
import com.jaldelia.android.ui.viewmodel.AppViewModel

/**
 * invoke has the parameters of a Navigation Compose destination's content lambda, so an instance
 * can serve as that lambda.
 */
internal class FoldersContent(
    private val viewModel: AppViewModel,
    private val navController: NavHostController,
    private val uiState: State<AppUiState>,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        val state = uiState.value
        FoldersScreen(
            state = state,
            onOpenChapter = { chapterId ->
                viewModel.startSession(chapterId, 1) { sessionId ->
                    navController.navigate(Route.Session.create(sessionId))
                }
            },
        )
    }
}
