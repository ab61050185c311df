/*
 * Shows the question session named by the route's sessionId. Questions load for that id, answers
 * and bookmarks go to the view model, and submitting navigates to the result route for the id that
 * submitSession returns.
 */
package com.jaldelia.android.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.jaldelia.android.ui.navigation.Route
import com.jaldelia.android.ui.viewmodel.AppUiState
import com.jaldelia.android.ui.viewmodel.AppViewModel

internal class SessionContent(
    private val viewModel: AppViewModel,
    private val navController: NavHostController,
    private val uiState: State<AppUiState>,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // getInt gives 0 for a missing key, so a missing bundle or a missing key both yield
        // session id 0.
        val sessionId = backStackEntry.arguments?.getInt("sessionId") ?: 0

        // Keyed on sessionId, so questions reload only when the id changes, not on each
        // recomposition.
        LaunchedEffect(sessionId) {
            viewModel.loadQuestions(sessionId)
        }

        val state = uiState.value
        SessionScreen(
            state = state,
            onAnswer = viewModel::answer,
            onToggleBookmark = viewModel::toggleBookmark,
            onSubmit = {
                viewModel.submitSession { submittedSessionId ->
                    navController.navigate(Route.Result.create(submittedSessionId))
                }
            },
        )
    }
}
