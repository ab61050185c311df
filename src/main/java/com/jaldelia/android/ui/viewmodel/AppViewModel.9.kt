package com.jaldelia.android.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.jaldelia.android.data.repository.JaldeliaRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import okhttp3.MultipartBody
import okhttp3.RequestBody

class AppViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = JaldeliaRepository(application.applicationContext)
    private val _uiState = MutableStateFlow(
        AppUiState(isDarkTheme = repository.loadDarkThemePreference())
    )

    fun toggleBookmark(questionId: Int, currentlyBookmarked: Boolean) {
        viewModelScope.launch {
            runCatching {
                repository.toggleBookmark(questionId, !currentlyBookmarked)
            }.onSuccess {
                _uiState.update { state ->
                    state.copy(
                        questions = state.questions.map { item ->
                            if (item.id == questionId) {
                                // The item takes the flag the caller asked for, not a re-read of
                                // its current value, and only after the repository call succeeds.
                                item.copy(isBookmarked = !currentlyBookmarked)
                            } else {
                                item
                            }
                        }
                    )
                }
            }.onFailure { error ->
                _uiState.update {
                    it.copy(errorMessage = error.message ?: "Could not update bookmark.")
                }
            }
        }
    }

    fun updateProfile(
        studentNameBody: RequestBody,
        schoolNameBody: RequestBody,
        profileImagePart: MultipartBody.Part?,
        onUpdated: (() -> Unit)? = null,
    ) {
        viewModelScope.launch {
            // This clears any earlier error so it doesn't linger while the request runs.
            _uiState.update { it.copy(isLoading = true, errorMessage = null) }
            runCatching {
                repository.updateProfile(studentNameBody, schoolNameBody, profileImagePart)
            }.onSuccess { payload ->
                val currentSession = _uiState.value.session
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        errorMessage = "Profile updated successfully.",
                        noticeMessage = null,
                        user = payload.user,
                        profileRequired = payload.profileRequired,
                        session = currentSession?.copy(
                            user = payload.user,
                            profileRequired = payload.profileRequired,
                            noticeMessage = null,
                        ),
                    )
                }
                // The callback runs only on success, after the state already holds the new
                // profile.
                onUpdated?.invoke()
            }.onFailure { error ->
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        errorMessage = error.message ?: "Could not update the profile.",
                    )
                }
            }
        }
    }

    fun signOut(message: String? = null) {
        repository.signOut()
        // This replaces the whole state with a fresh one, so every field except the given message
        // returns to its default.
        _uiState.value = AppUiState(errorMessage = message)
    }
}
