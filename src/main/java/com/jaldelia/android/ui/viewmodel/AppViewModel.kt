package com.jaldelia.android.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.jaldelia.android.data.model.AppSession
import com.jaldelia.android.data.model.UserDto
import com.jaldelia.android.data.repository.JaldeliaRepository
import com.jaldelia.android.data.repository.PreferenceStore
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AppViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = JaldeliaRepository(PreferenceStore(application))

    // A saved non-blank token restores a session with a placeholder student user.
    private val _uiState = MutableStateFlow(
        AppUiState(
            session =
                repository.savedToken().takeIf { it.isNotBlank() }?.let { token ->
                    AppSession(
                        baseUrl = repository.savedBaseUrl(),
                        token = token,
                        user = UserDto(id = 0, role = "student"),
                    )
                },
        ),
    )
    val uiState: StateFlow<AppUiState> = _uiState.asStateFlow()

    fun dismissMessage() {
        _uiState.update { it.copy(message = null) }
    }

    fun showMessage(message: String) {
        _uiState.update { it.copy(message = message) }
    }

    fun requestLoginChallenge(baseUrl: String) {
        viewModelScope.launch {
            // Any earlier challenge and message are cleared before the request, so a failed
            // request never leaves an old challenge showing.
            _uiState.update { it.copy(isLoading = true, message = null, loginChallenge = null) }
            runCatching {
                // Surrounding whitespace is trimmed from the typed base URL before it is used.
                repository.mobileChallenge(baseUrl.trim())
            }.onSuccess { challenge ->
                _uiState.update { it.copy(isLoading = false, loginChallenge = challenge) }
            }.onFailure { error ->
                _uiState.update { it.copy(isLoading = false, message = error.message ?: "Could not prepare human verification.", loginChallenge = null) }
            }
        }
    }

    fun clearLoginChallenge() {
        _uiState.update { it.copy(loginChallenge = null) }
    }

    fun loadSubscriptionPlans(forceRefresh: Boolean = false) {
        // Plans already in state are reused unless forceRefresh is set. An empty list counts as
        // not loaded, so it is fetched again.
        if (!forceRefresh && _uiState.value.subscriptionPlans.isNotEmpty()) return
        viewModelScope.launch {
            // Plans and orders use isBusy, while login uses isLoading, so the two kinds of work do
            // not reset each other's flag.
            _uiState.update { it.copy(isBusy = true, message = null) }
            runCatching {
                repository.subscriptionPlans()
            }.onSuccess { payload ->
                _uiState.update {
                    // The user from the plans response replaces the state's user, along with the
                    // plans and the Razorpay key.
                    it.copy(
                        isBusy = false,
                        subscriptionPlans = payload.plans,
                        razorpayKeyId = payload.keyId,
                        user = payload.user,
                    )
                }
            }.onFailure { error ->
                _uiState.update { it.copy(isBusy = false, message = error.message ?: "Could not load subscription plans.") }
            }
        }
    }

    fun createSubscriptionOrder(planType: String, selectedSubjects: List<String>) {
        viewModelScope.launch {
            // The previous order is dropped first, so after a failure the state never holds an
            // order from an earlier attempt.
            _uiState.update { it.copy(isBusy = true, message = null, order = null) }
            runCatching {
                repository.createSubscriptionOrder(planType, selectedSubjects)
            }.onSuccess { order ->
                _uiState.update { it.copy(isBusy = false, order = order) }
            }.onFailure { error ->
                _uiState.update { it.copy(isBusy = false, message = error.message ?: "Could not start the payment flow.", order = null) }
            }
        }
    }
}
