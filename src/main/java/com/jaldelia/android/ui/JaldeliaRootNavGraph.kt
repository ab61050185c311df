/*
 * Sets up the app's root navigation host. One composable builds a NavGraphBuilder lambda that
 * registers a destination for each Route, then passes it to NavHost along with the caller's start
 * destination. Every destination receives the shared uiState holder, and all but Bookmarks also
 * get the AppViewModel. Most destinations call a content factory, which returns a function that is
 * then invoked with the destination's scope and back-stack entry. The chapter and revision actions
 * start a view-model load before calling navigate.
 */
package com.jaldelia.android.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.jaldelia.android.ui.navigation.Route
import com.jaldelia.android.ui.viewmodel.AppUiState
import com.jaldelia.android.ui.viewmodel.AppViewModel

@Composable
internal fun JaldeliaRootNavGraph(
    navController: NavHostController,
    startDestination: String,
    uiState: State<AppUiState>,
    viewModel: AppViewModel,
    showSubscriptionDialog: MutableState<Boolean>,
    closeSubscriptionDialogOnSuccess: MutableState<Boolean>,
    navigateToPrimary: (String, (() -> Unit)?) -> Unit
) {
    // The graph lambda is remembered and keyed on every input, so NavHost gets the same builder
    // across recompositions until one of these references changes. Because uiState is passed as
    // the State holder, a change to its value does not rebuild the graph.
    val builder = remember<NavGraphBuilder.() -> Unit>(uiState, viewModel, navController, showSubscriptionDialog, closeSubscriptionDialogOnSuccess, navigateToPrimary) {
        {
            composable(Route.Login.value) {
                // The factory's result is called at once with this destination's receiver scope
                // (this) and its NavBackStackEntry (it).
                LoginContent(viewModel = viewModel, uiState = uiState)(this, it)
            }
            composable(Route.Home.value) {
                HomeScreenContent(
                    viewModel = viewModel,
                    navController = navController,
                    uiState = uiState,
                    showSubscriptionDialog = showSubscriptionDialog,
                    closeSubscriptionDialogOnSuccess = closeSubscriptionDialogOnSuccess
                )(this, it)
            }
            composable(Route.Uploader.value) {
                // Reading uiState.value here subscribes only this destination's composition to
                // state changes, not the graph builder.
                val state = uiState.value
                // Each callback is remembered per viewModel, so UploaderScreen keeps the same
                // lambda instances across recompositions. Saving a question passes
                // loadUploaderDashboard as its completion, so the dashboard is reloaded after the
                // save.
                UploaderScreen(
                    state = state,
                    onLoadReview = remember(viewModel) { { subject, medium, chapterId, search -> viewModel.loadUploaderQuestions(subject, medium, chapterId, search) } },
                    onAction = remember(viewModel) { uploaderAction(viewModel) },
                    onSaveQuestion = remember(viewModel) { { payload -> viewModel.saveUploaderQuestion(payload) { viewModel.loadUploaderDashboard() } } },
                    onDeleteQuestion = remember(viewModel) { { questionId -> viewModel.deleteUploaderQuestion(questionId) } }
                )
            }
            // The argument names must match the placeholders in Route.Chapters.value, and all
            // three are read as strings.
            composable(
                route = Route.Chapters.value,
                arguments = listOf(
                    navArgument("lang") { type = NavType.StringType },
                    navArgument("subjectKey") { type = NavType.StringType },
                    navArgument("subjectLabel") { type = NavType.StringType }
                )
            ) {
                val state = uiState.value
                ChaptersScreen(
                    state = state,
                    onOpenChapter = remember(viewModel, navController, uiState) {
                        { chapter ->
                            viewModel.loadFolders(chapter.groupKey, chapter.title)
                            // The snapshot is taken at click time, not when the lambda was
                            // remembered, so the route uses the current language and selected
                            // subject. The chapter's groupKey and title go both to loadFolders and
                            // into the Folders route.
                            val snapshot = uiState.value
                            navController.navigate(
                                Route.Folders.create(
                                    lang = snapshot.language,
                                    subjectKey = snapshot.selectedSubjectKey,
                                    groupKey = chapter.groupKey,
                                    groupTitle = chapter.title
                                )
                            )
                        }
                    },
                    onOpenRevision = remember(viewModel, navController) {
                        {
                            // The overview load starts before navigation, so the Revision
                            // destination opens while that request is already issued.
                            viewModel.loadRevisionOverview()
                            navController.navigate(Route.Revision.value)
                        }
                    }
                )
            }
            composable(
                route = Route.Folders.value,
                arguments = listOf(
                    navArgument("lang") { type = NavType.StringType },
                    navArgument("subjectKey") { type = NavType.StringType },
                    navArgument("groupKey") { type = NavType.StringType },
                    navArgument("groupTitle") { type = NavType.StringType }
                )
            ) {
                FoldersContent(viewModel = viewModel, navController = navController, uiState = uiState)(this, it)
            }
            // sessionId is declared as IntType, so the route built for Session must carry an
            // integer id.
            composable(
                route = Route.Session.value,
                arguments = listOf(navArgument("sessionId") { type = NavType.IntType })
            ) {
                SessionContent(viewModel = viewModel, navController = navController, uiState = uiState)(this, it)
            }
            composable(
                route = Route.Result.value,
                arguments = listOf(navArgument("sessionId") { type = NavType.IntType })
            ) {
                // Result is the only destination handed navigateToPrimary.
                JaldeliaRootResultRoute(viewModel = viewModel, navController = navController, navigateToPrimary = navigateToPrimary, uiState = uiState)(this, it)
            }
            composable(Route.Bookmarks.value) {
                // Bookmarks receives only the state holder, with no view model or controller.
                JaldeliaRootBookmarksRoute(uiState = uiState)(this, it)
            }
            composable(Route.Revision.value) {
                JaldeliaRootRevisionRoute(viewModel = viewModel, navController = navController, uiState = uiState)(this, it)
            }
            composable(Route.Leaderboard.value) {
                JaldeliaRootLeaderboardRoute(viewModel = viewModel, uiState = uiState)(this, it)
            }
            composable(Route.Analysis.value) {
                AnalysisScreenContent(viewModel = viewModel, uiState = uiState)(this, it)
            }
            composable(Route.Profile.value) {
                ProfileScreenContent(viewModel = viewModel, navController = navController, uiState = uiState)(this, it)
            }
        }
    }

    // startDestination must name one of the routes registered in the builder above.
    NavHost(navController = navController, startDestination = startDestination, builder = builder)
}
