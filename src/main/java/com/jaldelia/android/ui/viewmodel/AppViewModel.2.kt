package com.jaldelia.android.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.jaldelia.android.data.repository.JaldeliaRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AppViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = JaldeliaRepository(application)
    /**
     * The UI state is changed only through update, which applies each change atomically to the
     * latest value.
     */
    private val _uiState = MutableStateFlow(AppUiState())

    /**
     * This drops the pending order without verifying it.
     */
    fun clearPendingSubscriptionOrder() {
        _uiState.update { state ->
            state.copy(pendingSubscriptionOrder = null)
        }
    }

    fun verifySubscriptionPayment(paymentId: String, orderId: String, signature: String) {
        viewModelScope.launch {
            _uiState.update { it.copy(isProcessing = true, message = null) }
            runCatching {
                repository.verifySubscriptionPayment(paymentId, orderId, signature)
            }.onSuccess { result ->
                val session = _uiState.value.session
                // The session is read before this update so its user and profileRequired can be
                // refreshed alongside the top-level fields. A null session stays null.
                _uiState.update { state ->
                    state.copy(
                        isLoading = false,
                        isProcessing = false,
                        message = "Subscription activated successfully.",
                        pendingSubscriptionOrder = null,
                        session = session?.copy(
                            user = result.user,
                            profileRequired = result.profileRequired
                        ),
                        user = result.user,
                        profileRequired = result.profileRequired
                    )
                }
                // This runs after the update above, so it reads the language from the new state.
                loadSubjects(_uiState.value.language)
            }.onFailure { error ->
                _uiState.update {
                    // A failed verification also clears the pending order, so it never stays
                    // pending after either outcome.
                    it.copy(
                        isLoading = false,
                        isProcessing = false,
                        message = error.message ?: "Could not verify the payment.",
                        pendingSubscriptionOrder = null
                    )
                }
            }
        }
    }

    fun authenticate(baseUrl: String, token: String) {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, message = null) }
            runCatching {
                repository.authenticate(baseUrl.trim(), token.trim())
            }.onSuccess { session ->
                _uiState.update {
                    // A token login always sets profileRequired to false and clears the pending
                    // profile and provider left from any earlier Firebase sign-in.
                    it.copy(
                        isProcessing = false,
                        message = "Connected to Jaldelia API.",
                        session = session,
                        user = session.user,
                        profileRequired = false,
                        pendingProfile = null,
                        authProvider = ""
                    )
                }
                if (session.user.role == "uploader" || session.user.role == "admin") {
                    loadUploaderDashboard()
                } else {
                    loadSubjects(_uiState.value.language)
                }
            }.onFailure { error ->
                _uiState.update { it.copy(isLoading = false, message = error.message ?: "Authentication failed.") }
            }
        }
    }

    fun authenticateWithFirebase(baseUrl: String, firebaseIdToken: String, provider: String) {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, message = null) }
            runCatching {
                // Only the base URL is trimmed here. The Firebase ID token is passed unchanged.
                repository.firebaseLogin(baseUrl.trim(), firebaseIdToken, provider)
            }.onSuccess { session ->
                _uiState.update {
                    it.copy(
                        isProcessing = false,
                        message = if (session.profileRequired) {
                            "Login verified. Complete your profile to continue."
                        } else {
                            "Signed in successfully."
                        },
                        session = session,
                        user = session.user,
                        profileRequired = session.profileRequired,
                        pendingProfile = session.profile,
                        authProvider = session.provider
                    )
                }
                // While a profile is still required, no data is loaded. The profile must be
                // completed first.
                if (!session.profileRequired) {
                    // Uploader and admin roles get the uploader dashboard. Every other role gets
                    // the subject list.
                    if (session.user.role == "uploader" || session.user.role == "admin") {
                        loadUploaderDashboard()
                    } else {
                        loadSubjects(_uiState.value.language)
                    }
                }
            }.onFailure { error ->
                _uiState.update { it.copy(isLoading = false, message = error.message ?: "Firebase authentication failed.") }
            }
        }
    }

}
