package com.jaldelia.android.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.jaldelia.android.data.model.UploaderQuestionDto
import com.jaldelia.android.data.repository.JaldeliaRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AppViewModel(application: Application) : AndroidViewModel(application) {
    private val dataStore = DataStoreManager(application)
    private val repository = JaldeliaRepository(dataStore)
    private val _uiState = MutableStateFlow(AppUiState())
    // Entry and question state
    fun setEntryMode(mode: String) = _uiState.update { it.copy(entryMode = mode) }

    fun loadSubjects(language: String) {
        viewModelScope.launch {
            // Clear the previous message first so a stale error is not shown while loading.
            _uiState.update { it.copy(isLoading = true, authMessage = null) }
            // Success clears all uploader data and any chapters or selection, so subject browsing
            // never shows leftovers from the uploader dashboard.
            runCatching { repository.subjects(language) }
                .onSuccess { payload -> _uiState.update { it.copy(isLoading = false, user = payload.user, uploaderStats = null, uploaderChapters = emptyList(), uploaderQuestions = emptyList(), editingUploaderQuestion = null, subjects = payload.subjects, chapters = emptyList(), selectedQuestion = null) } }
                .onFailure { error -> _uiState.update { it.copy(isLoading = false, authMessage = error.message ?: "Could not load subjects.") } }
        }
    }

    fun loadUploaderDashboard() {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, authMessage = null) }
            // Success clears subjects, chapters and questions for the same reason, in the other
            // direction.
            runCatching { repository.uploaderDashboard() }
                .onSuccess { payload ->
                    _uiState.update { it.copy(isLoading = false, user = payload.user, uploaderStats = payload.stats, uploaderChapters = payload.chapters, uploaderQuestions = emptyList(), editingUploaderQuestion = null, subjects = emptyList(), chapters = emptyList(), questions = emptyList(), selectedQuestion = null) }
                    // Runs as a separate request after the dashboard state is set, so isLoading
                    // turns true again until the question list arrives.
                    loadUploaderQuestions()
                }
                .onFailure { error -> _uiState.update { it.copy(isLoading = false, authMessage = error.message ?: "Could not load uploader dashboard.") } }
        }
    }

    fun loadUploaderQuestions(subject: String = "", medium: String = "", chapterId: Int = 0, search: String = "") {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, authMessage = null) }
            runCatching { repository.uploaderQuestions(subject, medium, chapterId, search) }
                .onSuccess { payload ->
                    _uiState.update { state ->
                        val activeId = state.editingUploaderQuestion?.id ?: 0
                        // Swap in the freshly loaded copy of the question being edited; if it is
                        // absent from the new list, the old copy stays. With nothing being edited
                        // the id is 0, which only matches a question whose id is 0.
                        state.copy(isLoading = false, uploaderQuestions = payload.questions, editingUploaderQuestion = payload.questions.firstOrNull { it.id == activeId } ?: state.editingUploaderQuestion)
                    }
                }
                .onFailure { error -> _uiState.update { it.copy(isLoading = false, authMessage = error.message ?: "Could not load uploader questions.") } }
        }
    }

    fun editUploaderQuestion(question: UploaderQuestionDto?) {
        _uiState.update { it.copy(editingUploaderQuestion = question) }
    }
}
