/*
 * Renders the analysis screen from the shared UI state and wires its refresh action to the view
 * model; reading uiState.value here makes this content recompose whenever that state changes.
 */
package com.jaldelia.android.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry

import com.jaldelia.android.ui.viewmodel.AppUiState
import com.jaldelia.android.ui.viewmodel.AppViewModel

internal class AnalysisScreenContent(
    private val viewModel: AppViewModel,
    private val uiState: State<AppUiState>,
) {

    @Composable
    operator fun invoke(
        animatedScope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // The refresh lambda is remembered per view model so its identity stays stable across
        // recompositions.
        AnalysisScreen(
            state = uiState.value,
            onRefresh = remember(viewModel) { { viewModel.loadAnalysis(true) } },
        )
    }

}
