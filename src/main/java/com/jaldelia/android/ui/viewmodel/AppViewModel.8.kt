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
     * Each update copies the current state, so every load changes only its own fields and keeps
     * the others.
     */
    private val _uiState = MutableStateFlow(AppUiState())

    fun loadResult(sessionId: Int) {
        viewModelScope.launch {
            // Clearing error first drops the message from any earlier failed load. isBusy stays
            // true until this call either succeeds or fails.
            _uiState.update { it.copy(isBusy = true, error = null) }
            // Any exception from the repository becomes error text. The fixed message is used when
            // the exception carries none.
            runCatching { repository.sessionResult(sessionId) }
                .onSuccess { result -> _uiState.update { it.copy(isBusy = false, quizResult = result) } }
                .onFailure { throwable -> _uiState.update { it.copy(isBusy = false, error = throwable.message ?: "Could not load result.") } }
        }
    }

    fun loadBookmarks() {
        viewModelScope.launch {
            _uiState.update { it.copy(isBusy = true, error = null) }
            runCatching { repository.bookmarks() }
                .onSuccess { result -> _uiState.update { it.copy(isBusy = false, bookmarks = result.bookmarks) } }
                .onFailure { throwable -> _uiState.update { it.copy(isBusy = false, error = throwable.message ?: "Could not load bookmarks.") } }
        }
    }

    fun loadRevisionOverview() {
        viewModelScope.launch {
            _uiState.update { it.copy(isBusy = true, error = null) }
            runCatching { repository.revisionOverview() }
                .onSuccess { result -> _uiState.update { it.copy(isBusy = false, revision = result) } }
                .onFailure { throwable -> _uiState.update { it.copy(isBusy = false, error = throwable.message ?: "Could not load revision schedule.") } }
        }
    }

}
