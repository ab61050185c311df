/*
 * Runs the result load for one session id as a suspend function object, usable directly as a
 * LaunchedEffect block.
 */
package com.jaldelia.android.ui

import com.jaldelia.android.ui.viewmodel.AppViewModel
import kotlinx.coroutines.CoroutineScope

internal suspend fun loadResultEffect(viewModel: AppViewModel, sessionId: Int) {
    viewModel.loadResult(sessionId)
}

/** The result route's LaunchedEffect block: loads the session's result. */
internal class JaldeliaRootSessionLoader(
    private val viewModel: AppViewModel,
    private val sessionId: Int,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Every invocation loads the result for the session id fixed at construction.
     */
    override suspend fun invoke(scope: CoroutineScope) = loadResultEffect(viewModel, sessionId)
}
