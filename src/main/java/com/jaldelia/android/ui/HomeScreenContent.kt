package com.jaldelia.android.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.jaldelia.android.ui.navigation.Route
import com.jaldelia.android.ui.viewmodel.AppUiState
import com.jaldelia.android.ui.viewmodel.AppViewModel

/**
 * Destination content for the home route. Each callback is remembered against the objects it
 * captures, so HomeScreen receives the same lambda instances across recompositions.
 */
internal class HomeScreenContent(
    private val viewModel: AppViewModel,
    private val navController: NavHostController,
    private val uiState: State<AppUiState>,
    private val showSubscriptionDialog: MutableState<Boolean>,
    private val closeSubscriptionDialogOnSuccess: MutableState<Boolean>,
) : @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit {

    @Composable
    override fun invoke(
        animatedScope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        val state = uiState.value
        HomeScreen(
            state = state,
            onSelectMode = remember(viewModel) { JaldeliaRootLanguageUpdater(viewModel) },
            onOpenSubjects = remember(viewModel, navController, uiState) {
                { subject ->
                    viewModel.loadChapters(subject)
                    // The language is read from uiState when the click happens, not from the
                    // snapshot above, because this remembered lambda is not rebuilt when the state
                    // changes.
                    navController.navigate(
                        Route.Chapters.create(uiState.value.language, subject.key, subject.label),
                    )
                }
            },
            onOpenBookmarks = remember(viewModel, navController) {
                {
                    // Loading starts before navigating, so the request is already under way when
                    // the destination opens.
                    viewModel.loadBookmarks()
                    navController.navigate(Route.Bookmarks.value)
                }
            },
            onOpenRevision = remember(viewModel, navController) {
                {
                    viewModel.loadRevisionOverview()
                    navController.navigate(Route.Revision.value)
                }
            },
            onOpenSubscription = remember(showSubscriptionDialog, closeSubscriptionDialogOnSuccess, viewModel) {
                {
                    openSubscriptionDialog(
                        viewModel = viewModel,
                        showSubscriptionDialog = showSubscriptionDialog,
                        closeSubscriptionDialogOnSuccess = closeSubscriptionDialogOnSuccess,
                    )
                }
            },
        )
    }

    private fun openSubscriptionDialog(
        viewModel: AppViewModel,
        showSubscriptionDialog: MutableState<Boolean>,
        closeSubscriptionDialogOnSuccess: MutableState<Boolean>,
    ) {
        // Showing the dialog and loading plans happen together, so the dialog never opens without
        // a plans request.
        showSubscriptionDialog.value = true
        // This flag is reset on every open so a value left from an earlier opening does not carry
        // over.
        closeSubscriptionDialogOnSuccess.value = false
        viewModel.loadSubscriptionPlans()
    }

}
