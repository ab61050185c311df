/*
 * Binds the login screen to the shared UI state and the view model. Loading, message and login
 * challenge come from the state, and each login path, challenge request and message goes straight
 * to a view-model method.
 */
package com.jaldelia.android.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry

import com.jaldelia.android.ui.viewmodel.AppUiState
import com.jaldelia.android.ui.viewmodel.AppViewModel

internal class LoginContent(
    private val viewModel: AppViewModel,
    private val uiState: State<AppUiState>,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // Reading the State's value during composition subscribes this screen, so it recomposes
        // whenever loading, message or the challenge changes.
        val state = uiState.value
        // No NavHostController is held here, so leaving the login screen after success rests on
        // code outside this class; savedBaseUrl is re-read from the repository on every
        // recomposition.
        LoginScreen(
            loading = state.loading,
            error = state.message,
            onFirebaseToken = { baseUrl, idToken, provider ->
                viewModel.authenticateWithFirebase(baseUrl, idToken, provider)
            },
            savedBaseUrl = viewModel.repository.savedBaseUrl(),
            loginChallenge = state.loginChallenge,
            onRequestChallenge = viewModel::requestLoginChallenge,
            onMobileLogin = viewModel::authenticateWithMobile,
            onTokenLogin = viewModel::authenticate,
            onMessage = viewModel::showMessage,
        )
    }
}
