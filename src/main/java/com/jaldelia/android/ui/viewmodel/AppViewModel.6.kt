package com.jaldelia.android.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.jaldelia.android.data.repository.JaldeliaRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AppViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = JaldeliaRepository(application.applicationContext)

    private val _uiState = MutableStateFlow(AppUiState())

    fun loadFolders(groupKey: String, groupTitle: String) {
        viewModelScope.launch {
            // The selected group is stored before the request, so it stays set even when loading
            // fails. Language and subject are read from state when the request is built.
            _uiState.update { it.copy(isLoading = true, errorMessage = null, selectedGroupKey = groupKey, selectedGroupTitle = groupTitle) }
            runCatching {
                repository.folders(
                    language = _uiState.value.language,
                    subjectKey = _uiState.value.selectedSubjectKey,
                    groupKey = groupKey,
                )
            }.onSuccess { response ->
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        folders = response.folders,
                    )
                }
            }.onFailure { error ->
                _uiState.update { it.copy(isLoading = false, errorMessage = error.message ?: "Could not load folders.") }
            }
        }
    }

    fun loadLeaderboard(forceRefresh: Boolean = false) {
        // An empty leaderboard counts as not loaded, so an empty response is fetched again on
        // every call. The check runs before launch, so rapid calls can each start a request.
        if (!forceRefresh && _uiState.value.leaderboard.isNotEmpty()) return
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, errorMessage = null) }
            runCatching { repository.leaderboard() }
                .onSuccess { response -> _uiState.update { it.copy(isLoading = false, leaderboard = response.leaders) } }
                .onFailure { error -> _uiState.update { it.copy(isLoading = false, errorMessage = error.message ?: "Could not load leaderboard.") } }
        }
    }

    fun loadAnalysis(forceRefresh: Boolean = false) {
        // A loaded analysis skips the fetch unless forceRefresh is set.
        if (!forceRefresh && _uiState.value.analysis != null) return
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, errorMessage = null) }
            runCatching { repository.analysis() }
                .onSuccess { response ->
                    _uiState.update {
                        // A null session stays null. An existing one gets the same student as the
                        // top-level field.
                        it.copy(
                            isLoading = false,
                            student = response.student,
                            session = it.session?.copy(student = response.student),
                            analysis = response,
                        )
                    }
                }
                .onFailure { error -> _uiState.update { it.copy(isLoading = false, errorMessage = error.message ?: "Could not load analysis.") } }
        }
    }

}
