package com.jaldelia.android.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.jaldelia.android.data.model.SubjectDto
import com.jaldelia.android.data.model.UploaderQuestionDto
import com.jaldelia.android.data.repository.JaldeliaRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AppViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = JaldeliaRepository(application)
    private val _uiState = MutableStateFlow(AppUiState())

    fun saveUploaderQuestion(question: UploaderQuestionDto, onSaved: (() -> Unit)? = null) {
        viewModelScope.launch {
            _uiState.update { it.copy(isBusy = true, message = null) }
            runCatching { repository.saveUploaderQuestion(question) }
                .onSuccess { saved ->
                    _uiState.update {
                        // Any existing entry with the saved id is dropped before appending, so an
                        // edit replaces its row instead of duplicating it; sorting by subject key,
                        // then id, keeps list order independent of save order.
                        val questions = (it.uploaderQuestions.filterNot { question -> question.id == saved.id } + saved)
                            .sortedWith(compareBy<UploaderQuestionDto> { question -> question.subjectKey }.thenBy { question -> question.id })
                        // The message checks the id passed in, not the saved one, so a question
                        // sent with id 0 reports as created.
                        it.copy(
                            isBusy = false,
                            message = if (question.id == 0) "Question created successfully." else "Question updated successfully.",
                            uploaderQuestions = questions,
                            editingUploaderQuestion = saved
                        )
                    }
                    // Runs only on success, after the state already holds the saved question.
                    onSaved?.invoke()
                }
                .onFailure { error -> _uiState.update { it.copy(isBusy = false, message = error.message ?: "Could not save uploader question.") } }
        }
    }

    fun deleteUploaderQuestion(questionId: Int, onDeleted: (() -> Unit)? = null) {
        viewModelScope.launch {
            _uiState.update { it.copy(isBusy = true, message = null) }
            runCatching { repository.deleteUploaderQuestion(questionId) }
                .onSuccess { removedId ->
                    _uiState.update { state ->
                        val remaining = state.uploaderQuestions.filterNot { it.id == removedId }
                        state.copy(
                            isBusy = false,
                            message = "Question removed from the dashboard.",
                            uploaderQuestions = remaining,
                            editingUploaderQuestion = state.editingUploaderQuestion?.takeIf { editing -> editing.id != removedId }
                        )
                    }
                    onDeleted?.invoke()
                }
                .onFailure { error -> _uiState.update { it.copy(isBusy = false, message = error.message ?: "Could not delete uploader question.") } }
        }
    }

    fun loadChapters(subject: SubjectDto) {
        viewModelScope.launch {
            _uiState.update { state -> state.copy(isBusy = true, message = null, selectedSubjectKey = subject.key, selectedSubjectLabel = subject.label) }
            // Language is read after the update above, from the current state at request time.
            runCatching { repository.chapters(_uiState.value.language, subject.key) }
                .onSuccess { chapters -> _uiState.update { it.copy(isRefreshing = false, chapters = chapters.chapters) } }
                .onFailure { error -> _uiState.update { it.copy(isBusy = false, message = error.message ?: "Could not load chapters.") } }
        }
    }

}
