package com.jaldelia.android.ui

import com.jaldelia.android.ui.viewmodel.AppViewModel

/**
 * As a suspend function, it must be called from a coroutine.
 */
internal suspend fun loadResultEffect(viewModel: AppViewModel, sessionId: Int) {
    viewModel.loadResult(sessionId)
}
