/*
 * Refreshes the current user's profile: it can first mark the UI state as loading, then asks the
 * repository for the current user. It writes either the returned user and profileRequired flag, or
 * an error message, into the UI state.
 */
package com.jaldelia.android.ui.viewmodel

import com.jaldelia.android.data.model.AppSession
import com.jaldelia.android.data.model.UserPayload
import kotlinx.coroutines.flow.update

internal class RefreshProfileLambda(
    private val showLoading: Boolean,
    private val viewModel: AppViewModel,
    private val session: AppSession
) {
    suspend operator fun invoke() {
        // Without showLoading, any earlier error stays; both outcomes still set loading false.
        if (showLoading) viewModel._uiState.update { it.copy(loading = true, message = null) }
        // runCatching turns any exception from currentUser into the failure branch, so the caller
        // sees no exception.
        runCatching<UserPayload> { viewModel.repository.currentUser() }
            .onSuccess { result ->
                viewModel._uiState.update {
                    it.copy(
                        loading = false,
                        session = session.copy(user = result.user, profileRequired = result.profileRequired),
                        user = result.user,
                        profileRequired = result.profileRequired
                    )
                }
            }
            .onFailure { failure ->
                viewModel._uiState.update {
                    // On failure, session and user stay unchanged.
                    it.copy(loading = false, message = failure.message ?: "Could not refresh profile.")
                }
            }
    }
}
