package com.jaldelia.android.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.jaldelia.android.BuildConfig
import com.jaldelia.android.data.remote.JaldeliaApi
import com.jaldelia.android.data.repository.JaldeliaRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AppViewModel(application: Application) : AndroidViewModel(application) {
  private val repository = JaldeliaRepository(JaldeliaApi(BuildConfig.API_BASE_URL))
  private val _uiState = MutableStateFlow(AppUiState())
  fun startSession(chapterId: Int, level: Int, onStarted: (Int) -> Unit) {
    viewModelScope.launch {
      _uiState.update {
        it.copy(isLoading = true, errorMessage = null)
      }
      runCatching {
        repository.startSession(
          _uiState.value.language,
          _uiState.value.selectedSubjectKey,
          chapterId,
          level
        )
      }.onSuccess { payload ->
        _uiState.update {
          it.copy(
            isLoading = false,
            activeSessionId = payload.session.id,
          )
        }
        // loadQuestions launches its own coroutine, so onStarted runs before the questions arrive,
        // while isLoading is set again.
        loadQuestions(payload.session.id)
        onStarted(payload.session.id)
      }.onFailure { error ->
        _uiState.update {
          // Falls back to a fixed text when the exception has no message.
          it.copy(isLoading = false, errorMessage = error.message ?: "Could not start practice.")
        }
      }
    }
  }

  fun loadQuestions(sessionId: Int) {
    viewModelScope.launch {
      _uiState.update { it.copy(isLoading = true, errorMessage = null) }
      runCatching { repository.sessionQuestions(sessionId) }
        .onSuccess { payload ->
          _uiState.update {
            // A fresh question set clears earlier answers and times, even for the same session.
            it.copy(
              isLoading = false,
              activeSessionId = sessionId,
              questions = payload.questions,
              selectedAnswers = emptyMap(),
              questionTimes = emptyMap(),
            )
          }
        }
        .onFailure { error ->
          _uiState.update {
            it.copy(
              isLoading = false,
              errorMessage = error.message ?: "Could not load questions.",
            )
          }
        }
    }
  }

  /**
   * Answering again replaces the chosen option but adds the time, e.g. 12 seconds then 5 seconds
   * stores 17.
   */
  fun answer(questionId: Int, option: String, timeSpentSeconds: Int) {
    _uiState.update {
      it.copy(
        selectedAnswers = it.selectedAnswers + (questionId to option),
        // Time spent on a question accumulates across repeated answers.
        questionTimes = it.questionTimes + (questionId to ((it.questionTimes[questionId] ?: 0) + timeSpentSeconds)),
      )
    }
  }

  fun submitSession(onFinished: (Int) -> Unit) {
    // Without an active session nothing is submitted and onFinished is never called.
    val sessionId = _uiState.value.activeSessionId ?: return
    // Answers and times are captured before the coroutine starts, so answers given during the
    // submit are not sent. Keys become strings for the request.
    val answers = _uiState.value.selectedAnswers.mapKeys { it.key.toString() }
    val questionTimes = _uiState.value.questionTimes.mapKeys { it.key.toString() }
    viewModelScope.launch {
      _uiState.update { it.copy(isLoading = true, errorMessage = null) }
      runCatching { repository.submitSession(sessionId, answers, questionTimes) }
        .onSuccess {
          _uiState.update { it.copy(isLoading = false) }
          loadResult(sessionId)
          onFinished(sessionId)
        }
        .onFailure { error ->
          _uiState.update {
            it.copy(
              isLoading = false,
              errorMessage = error.message ?: "Could not submit session.",
            )
          }
        }
    }
  }

}
