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

internal class ProfileScreenContent(
    private val viewModel: AppViewModel,
    private val navController: NavHostController,
    private val uiState: State<AppUiState>,
) : @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit {

    @Composable
    override fun invoke(
        animatedScope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        val state = uiState.value
        ProfileScreen(
            state = state,
            loading = state.loading,
            onCompleteProfile = remember(viewModel) { viewModel::completeProfile },
            onSaveProfile = remember(viewModel) {
                { name, school, avatar ->
                    viewModel.updateProfile(name, school, avatar)
                }
            },
            onSignOut = remember(viewModel, navController) {
                {
                    viewModel.signOut("Signed out.")
                    // With the stack cleared, Back from Login leaves the app instead of reopening
                    // a signed-in screen.
                    navController.navigate(Route.Login.value) {
                        // Clear the whole back stack.
                        popUpTo(0) { inclusive = true }
                    }
                }
            },
        )
    }

}
