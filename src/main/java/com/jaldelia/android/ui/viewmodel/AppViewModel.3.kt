package com.jaldelia.android.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.jaldelia.android.data.repository.JaldeliaRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AppViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * The application must be a JaldeliaApplication, or this cast throws.
     */
    private val repository: JaldeliaRepository = (application as JaldeliaApplication).repository
    private val _uiState = MutableStateFlow(AppUiState())

    fun authenticateWithMobile(baseUrl: String, mobile: String, challengeToken: String, challengeAnswer: Int) {
        viewModelScope.launch {
            _uiState.update { it.copy(isBusy = true, message = null) }
            runCatching {
                // Base URL and mobile are trimmed of surrounding whitespace; the challenge token
                // and answer are passed unchanged.
                repository.mobileLogin(baseUrl.trim(), mobile.trim(), challengeToken, challengeAnswer)
            }.onSuccess { session ->
                _uiState.update {
                    it.copy(
                        isBusy = false,
                        challenge = null,
                        session = session,
                        user = session.user,
                        profileRequired = session.profileRequired,
                        profileDraft = session.profile,
                        authProvider = session.provider,
                        message = if (session.profileRequired) "Login verified. Complete your profile to continue." else "Signed in successfully."
                    )
                }
                // Routing happens only once the profile is complete: uploaders and admins get the
                // dashboard, everyone else gets subjects in the current language.
                if (session.profileRequired.not()) {
                    if (session.user.role == "uploader" || session.user.role == "admin") {
                        loadUploaderDashboard()
                    } else {
                        loadSubjects(_uiState.value.language)
                    }
                }
            }.onFailure { error ->
                _uiState.update {
                    // The challenge is cleared on failure as well as success, so each login
                    // attempt needs a fresh challenge.
                    it.copy(isBusy = false, message = error.message ?: "Mobile login failed.", challenge = null)
                }
            }
        }
    }

    fun restoreUser() {
        // This runs only when a session with a non-blank access token is held; otherwise no
        // request is made.
        val current = _uiState.value.session ?: return
        if (current.accessToken.isBlank()) return
        viewModelScope.launch {
            runCatching { repository.currentUser() }
                .onSuccess { payload ->
                    _uiState.update {
                        // The session written back is the one captured before the request, with
                        // only user and profileRequired replaced.
                        it.copy(
                            user = payload.user,
                            profileRequired = payload.profileRequired,
                            session = current.copy(user = payload.user, profileRequired = payload.profileRequired)
                        )
                    }
                    if (payload.profileRequired.not()) {
                        if (payload.user.role == "uploader" || payload.user.role == "admin") {
                            loadUploaderDashboard()
                        } else {
                            loadSubjects(_uiState.value.language)
                        }
                    }
                }
                .onFailure {
                    // Any failure of currentUser, not only a rejected token, ends the saved
                    // session here.
                    signOut("Saved session expired. Please sign in again.")
                }
        }
    }

    fun refreshProfile(showLoading: Boolean = false) {
        val current = _uiState.value.session ?: return
        if (current.accessToken.isBlank()) return
        viewModelScope.launch {
            if (showLoading) {
                _uiState.update { it.copy(isBusy = true) }
            }
            runCatching { repository.currentUser() }
                .onSuccess { payload ->
                    _uiState.update {
                        it.copy(
                            isBusy = false,
                            user = payload.user,
                            profileRequired = payload.profileRequired,
                            session = current.copy(user = payload.user, profileRequired = payload.profileRequired)
                        )
                    }
                }
                .onFailure {
                    // On failure the existing user and session stay as they were; only the busy
                    // flag is reset, and no message is shown.
                    _uiState.update { it.copy(isBusy = false) }
                }
        }
    }

    fun updateLanguage(language: String) {
        // The language is stored before loading so that later reads of _uiState.value.language see
        // the new value.
        _uiState.update { it.copy(language = language) }
        loadSubjects(language)
    }

    fun completeProfile(studentName: String, schoolName: String, mobile: String) {
        viewModelScope.launch {
            _uiState.update { it.copy(isBusy = true, message = null) }
            runCatching {
                repository.completeProfile(
                    studentName = studentName,
                    schoolName = schoolName,
                    mobile = mobile,
                    // Prefer the provider from sign-in, then the draft's, then OTP
                    provider = _uiState.value.authProvider.ifBlank { _uiState.value.profileDraft?.provider ?: "otp" }
                )
            }.onSuccess { payload ->
                val current = _uiState.value.session
                // A null session stays null. The profile draft is dropped from both the state and
                // the session once it has been saved.
                _uiState.update {
                    it.copy(
                        isBusy = false,
                        user = payload.user,
                        profileRequired = payload.profileRequired,
                        profileDraft = null,
                        session = current?.copy(user = payload.user, profileRequired = payload.profileRequired, profile = null),
                        message = "Profile saved successfully."
                    )
                }
                if (payload.user.role == "uploader" || payload.user.role == "admin") {
                    loadUploaderDashboard()
                } else {
                    loadSubjects(_uiState.value.language)
                }
            }.onFailure { error ->
                _uiState.update { it.copy(isBusy = false, message = error.message ?: "Could not save profile.") }
            }
        }
    }

}
