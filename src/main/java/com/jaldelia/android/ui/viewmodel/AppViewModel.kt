package com.jaldelia.android.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.jaldelia.android.data.model.AppSession
import com.jaldelia.android.data.model.SubjectDto
import com.jaldelia.android.data.model.UploaderQuestionDto
import com.jaldelia.android.data.model.UserDto
import com.jaldelia.android.data.repository.JaldeliaRepository
import com.jaldelia.android.data.repository.PreferenceStore
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import okhttp3.MultipartBody
import okhttp3.RequestBody

class AppViewModel(application: Application) : AndroidViewModel(application) {
    internal val repository = JaldeliaRepository(PreferenceStore(application))

    // A saved non-blank token restores a session with a placeholder student user.
    /**
     * Each update copies the current state, so every load changes only its own fields and keeps
     * the others.
     */
    internal val _uiState = MutableStateFlow(
        AppUiState(
            session =
                repository.savedToken().takeIf { it.isNotBlank() }?.let { token ->
                    AppSession(
                        baseUrl = repository.savedBaseUrl(),
                        accessToken = token,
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
            _uiState.update { it.copy(loading = true, message = null, loginChallenge = null) }
            runCatching {
                // Surrounding whitespace is trimmed from the typed base URL before it is used.
                repository.mobileChallenge(baseUrl.trim())
            }.onSuccess { challenge ->
                _uiState.update { it.copy(loading = false, loginChallenge = challenge) }
            }.onFailure { error ->
                _uiState.update { it.copy(loading = false, message = error.message ?: "Could not prepare human verification.", loginChallenge = null) }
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
            // Plans and orders use billingLoading, while login uses loading, so the two kinds of work do
            // not reset each other's flag.
            _uiState.update { it.copy(billingLoading = true, message = null) }
            runCatching {
                repository.subscriptionPlans()
            }.onSuccess { payload ->
                _uiState.update {
                    // The user from the plans response replaces the state's user, along with the
                    // plans and the Razorpay key.
                    it.copy(
                        billingLoading = false,
                        subscriptionPlans = payload.plans,
                        subscriptionKeyId = payload.keyId,
                        user = payload.user,
                    )
                }
            }.onFailure { error ->
                _uiState.update { it.copy(billingLoading = false, message = error.message ?: "Could not load subscription plans.") }
            }
        }
    }

    fun createSubscriptionOrder(planType: String, selectedSubjects: List<String>) {
        viewModelScope.launch {
            // The previous order is dropped first, so after a failure the state never holds an
            // order from an earlier attempt.
            _uiState.update { it.copy(billingLoading = true, message = null, pendingSubscriptionOrder = null) }
            runCatching {
                repository.createSubscriptionOrder(planType, selectedSubjects)
            }.onSuccess { order ->
                _uiState.update { it.copy(billingLoading = false, pendingSubscriptionOrder = order) }
            }.onFailure { error ->
                _uiState.update { it.copy(billingLoading = false, message = error.message ?: "Could not start the payment flow.", pendingSubscriptionOrder = null) }
            }
        }
    }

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
            _uiState.update { it.copy(billingLoading = true, message = null) }
            runCatching {
                repository.verifySubscriptionPayment(paymentId, orderId, signature)
            }.onSuccess { result ->
                val session = _uiState.value.session
                // The session is read before this update so its user and profileRequired can be
                // refreshed alongside the top-level fields. A null session stays null.
                _uiState.update { state ->
                    state.copy(
                        loading = false,
                        billingLoading = false,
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
                        loading = false,
                        billingLoading = false,
                        message = error.message ?: "Could not verify the payment.",
                        pendingSubscriptionOrder = null
                    )
                }
            }
        }
    }

    fun authenticate(baseUrl: String, token: String) {
        viewModelScope.launch {
            _uiState.update { it.copy(loading = true, message = null) }
            runCatching {
                repository.authenticate(baseUrl.trim(), token.trim())
            }.onSuccess { session ->
                _uiState.update {
                    // A token login always sets profileRequired to false and clears the pending
                    // profile and provider left from any earlier Firebase sign-in.
                    it.copy(
                        loading = false,
                        message = "Connected to Jaldelia API.",
                        session = session,
                        user = session.user,
                        profileRequired = false,
                        profileDraft = null,
                        authProvider = ""
                    )
                }
                if (session.user.role == "uploader" || session.user.role == "admin") {
                    loadUploaderDashboard()
                } else {
                    loadSubjects(_uiState.value.language)
                }
            }.onFailure { error ->
                _uiState.update { it.copy(loading = false, message = error.message ?: "Authentication failed.") }
            }
        }
    }

    fun authenticateWithFirebase(baseUrl: String, firebaseIdToken: String, provider: String) {
        viewModelScope.launch {
            _uiState.update { it.copy(loading = true, message = null) }
            runCatching {
                // Only the base URL is trimmed here. The Firebase ID token is passed unchanged.
                repository.firebaseLogin(baseUrl.trim(), firebaseIdToken, provider)
            }.onSuccess { session ->
                _uiState.update {
                    it.copy(
                        loading = false,
                        message = if (session.profileRequired) {
                            "Login verified. Complete your profile to continue."
                        } else {
                            "Signed in successfully."
                        },
                        session = session,
                        user = session.user,
                        profileRequired = session.profileRequired,
                        profileDraft = session.profile,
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
                _uiState.update { it.copy(loading = false, message = error.message ?: "Firebase authentication failed.") }
            }
        }
    }

    fun authenticateWithMobile(baseUrl: String, mobile: String, challengeToken: String, challengeAnswer: Int) {
        viewModelScope.launch {
            _uiState.update { it.copy(loading = true, message = null) }
            runCatching {
                // Base URL and mobile are trimmed of surrounding whitespace; the challenge token
                // and answer are passed unchanged.
                repository.mobileLogin(baseUrl.trim(), mobile.trim(), challengeToken, challengeAnswer)
            }.onSuccess { session ->
                _uiState.update {
                    it.copy(
                        loading = false,
                        loginChallenge = null,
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
                    it.copy(loading = false, message = error.message ?: "Mobile login failed.", loginChallenge = null)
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
                _uiState.update { it.copy(loading = true) }
            }
            runCatching { repository.currentUser() }
                .onSuccess { payload ->
                    _uiState.update {
                        it.copy(
                            loading = false,
                            user = payload.user,
                            profileRequired = payload.profileRequired,
                            session = current.copy(user = payload.user, profileRequired = payload.profileRequired)
                        )
                    }
                }
                .onFailure {
                    // On failure the existing user and session stay as they were; only the busy
                    // flag is reset, and no message is shown.
                    _uiState.update { it.copy(loading = false) }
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
            _uiState.update { it.copy(loading = true, message = null) }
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
                        loading = false,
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
                _uiState.update { it.copy(loading = false, message = error.message ?: "Could not save profile.") }
            }
        }
    }

    // Entry and question state
    fun setEntryMode(mode: String) = updateLanguage(mode)

    fun loadSubjects(language: String) {
        viewModelScope.launch {
            // Clear the previous message first so a stale error is not shown while loading.
            _uiState.update { it.copy(loading = true, message = null) }
            // Success clears all uploader data and any chapters or selection, so subject browsing
            // never shows leftovers from the uploader dashboard.
            runCatching { repository.subjects(language) }
                .onSuccess { payload -> _uiState.update { it.copy(loading = false, user = payload.user, uploaderStats = null, uploaderChapters = emptyList(), uploaderQuestions = emptyList(), editingUploaderQuestion = null, subjects = payload.subjects, chapters = emptyList()) } }
                .onFailure { error -> _uiState.update { it.copy(loading = false, message = error.message ?: "Could not load subjects.") } }
        }
    }

    fun loadUploaderDashboard() {
        viewModelScope.launch {
            _uiState.update { it.copy(loading = true, message = null) }
            // Success clears subjects, chapters and questions for the same reason, in the other
            // direction.
            runCatching { repository.uploaderDashboard() }
                .onSuccess { payload ->
                    _uiState.update { it.copy(loading = false, user = payload.user, uploaderStats = payload.stats, uploaderChapters = payload.chapters, uploaderQuestions = emptyList(), editingUploaderQuestion = null, subjects = emptyList(), chapters = emptyList(), questions = emptyList()) }
                    // Runs as a separate request after the dashboard state is set, so loading
                    // turns true again until the question list arrives.
                    loadUploaderQuestions()
                }
                .onFailure { error -> _uiState.update { it.copy(loading = false, message = error.message ?: "Could not load uploader dashboard.") } }
        }
    }

    fun loadUploaderQuestions(subject: String = "", medium: String = "", chapterId: Int = 0, search: String = "") {
        viewModelScope.launch {
            _uiState.update { it.copy(loading = true, message = null) }
            runCatching { repository.uploaderQuestions(subject, medium, chapterId, search) }
                .onSuccess { payload ->
                    _uiState.update { state ->
                        val activeId = state.editingUploaderQuestion?.id ?: 0
                        // Swap in the freshly loaded copy of the question being edited; if it is
                        // absent from the new list, the old copy stays. With nothing being edited
                        // the id is 0, which only matches a question whose id is 0.
                        state.copy(loading = false, uploaderQuestions = payload.questions, editingUploaderQuestion = payload.questions.firstOrNull { it.id == activeId } ?: state.editingUploaderQuestion)
                    }
                }
                .onFailure { error -> _uiState.update { it.copy(loading = false, message = error.message ?: "Could not load uploader questions.") } }
        }
    }

    fun editUploaderQuestion(question: UploaderQuestionDto?) {
        _uiState.update { it.copy(editingUploaderQuestion = question) }
    }

    fun saveUploaderQuestion(question: UploaderQuestionDto, onSaved: (() -> Unit)? = null) {
        viewModelScope.launch {
            _uiState.update { it.copy(loading = true, message = null) }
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
                            loading = false,
                            message = if (question.id == 0) "Question created successfully." else "Question updated successfully.",
                            uploaderQuestions = questions,
                            editingUploaderQuestion = saved
                        )
                    }
                    // Runs only on success, after the state already holds the saved question.
                    onSaved?.invoke()
                }
                .onFailure { error -> _uiState.update { it.copy(loading = false, message = error.message ?: "Could not save uploader question.") } }
        }
    }

    fun deleteUploaderQuestion(questionId: Int, onDeleted: (() -> Unit)? = null) {
        viewModelScope.launch {
            _uiState.update { it.copy(loading = true, message = null) }
            runCatching { repository.deleteUploaderQuestion(questionId) }
                .onSuccess { removedId ->
                    _uiState.update { state ->
                        val remaining = state.uploaderQuestions.filterNot { it.id == removedId }
                        state.copy(
                            loading = false,
                            message = "Question removed from the dashboard.",
                            uploaderQuestions = remaining,
                            editingUploaderQuestion = state.editingUploaderQuestion?.takeIf { editing -> editing.id != removedId }
                        )
                    }
                    onDeleted?.invoke()
                }
                .onFailure { error -> _uiState.update { it.copy(loading = false, message = error.message ?: "Could not delete uploader question.") } }
        }
    }

    fun loadChapters(subject: SubjectDto) {
        viewModelScope.launch {
            _uiState.update { state -> state.copy(loading = true, message = null, selectedSubjectKey = subject.key, selectedSubjectLabel = subject.label) }
            // Language is read after the update above, from the current state at request time.
            runCatching { repository.chapters(_uiState.value.language, subject.key) }
                .onSuccess { chapters -> _uiState.update { it.copy(loading = false, chapters = chapters.chapters) } }
                .onFailure { error -> _uiState.update { it.copy(loading = false, message = error.message ?: "Could not load chapters.") } }
        }
    }

    fun loadFolders(groupKey: String, groupTitle: String) {
        viewModelScope.launch {
            // The selected group is stored before the request, so it stays set even when loading
            // fails. Language and subject are read from state when the request is built.
            _uiState.update { it.copy(loading = true, message = null, groupKey = groupKey, folderTitle = groupTitle) }
            runCatching {
                repository.folders(
                    language = _uiState.value.language,
                    subject = _uiState.value.selectedSubjectKey,
                    groupKey = groupKey,
                )
            }.onSuccess { response ->
                _uiState.update {
                    it.copy(
                        loading = false,
                        folders = response.folders,
                    )
                }
            }.onFailure { error ->
                _uiState.update { it.copy(loading = false, message = error.message ?: "Could not load folders.") }
            }
        }
    }

    fun loadLeaderboard(forceRefresh: Boolean = false) {
        // An empty leaderboard counts as not loaded, so an empty response is fetched again on
        // every call. The check runs before launch, so rapid calls can each start a request.
        if (!forceRefresh && _uiState.value.leaderboard.isNotEmpty()) return
        viewModelScope.launch {
            _uiState.update { it.copy(loading = true, message = null) }
            runCatching { repository.leaderboard() }
                .onSuccess { response -> _uiState.update { it.copy(loading = false, leaderboard = response.leaders) } }
                .onFailure { error -> _uiState.update { it.copy(loading = false, message = error.message ?: "Could not load leaderboard.") } }
        }
    }

    fun loadAnalysis(forceRefresh: Boolean = false) {
        // A loaded analysis skips the fetch unless forceRefresh is set.
        if (!forceRefresh && _uiState.value.analysis != null) return
        viewModelScope.launch {
            _uiState.update { it.copy(loading = true, message = null) }
            runCatching { repository.analysis() }
                .onSuccess { response ->
                    _uiState.update {
                        // A null session stays null. An existing one gets the same student as the
                        // top-level field.
                        it.copy(
                            loading = false,
                            user = response.student,
                            session = it.session?.copy(user = response.student),
                            analysis = response,
                        )
                    }
                }
                .onFailure { error -> _uiState.update { it.copy(loading = false, message = error.message ?: "Could not load analysis.") } }
        }
    }

  fun startSession(chapterId: Int, level: Int, onStarted: (Int) -> Unit) {
    viewModelScope.launch {
      _uiState.update {
        it.copy(loading = true, message = null)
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
            loading = false,
            activeSessionId = payload.session.id,
          )
        }
        // loadQuestions launches its own coroutine, so onStarted runs before the questions arrive,
        // while loading is set again.
        loadQuestions(payload.session.id)
        onStarted(payload.session.id)
      }.onFailure { error ->
        _uiState.update {
          // Falls back to a fixed text when the exception has no message.
          it.copy(loading = false, message = error.message ?: "Could not start practice.")
        }
      }
    }
  }

  fun loadQuestions(sessionId: Int) {
    viewModelScope.launch {
      _uiState.update { it.copy(loading = true, message = null) }
      runCatching { repository.sessionQuestions(sessionId) }
        .onSuccess { payload ->
          _uiState.update {
            // A fresh question set clears earlier answers and times, even for the same session.
            it.copy(
              loading = false,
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
              loading = false,
              message = error.message ?: "Could not load questions.",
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
      _uiState.update { it.copy(loading = true, message = null) }
      runCatching { repository.submitSession(sessionId, answers, questionTimes) }
        .onSuccess {
          _uiState.update { it.copy(loading = false) }
          loadResult(sessionId)
          onFinished(sessionId)
        }
        .onFailure { error ->
          _uiState.update {
            it.copy(
              loading = false,
              message = error.message ?: "Could not submit session.",
            )
          }
        }
    }
  }

    fun loadResult(sessionId: Int) {
        viewModelScope.launch {
            // Clearing message first drops the message from any earlier failed load. loading stays
            // true until this call either succeeds or fails.
            _uiState.update { it.copy(loading = true, message = null) }
            // Any exception from the repository becomes error text. The fixed message is used when
            // the exception carries none.
            runCatching { repository.sessionResult(sessionId) }
                .onSuccess { result -> _uiState.update { it.copy(loading = false, result = result) } }
                .onFailure { throwable -> _uiState.update { it.copy(loading = false, message = throwable.message ?: "Could not load result.") } }
        }
    }

    fun loadBookmarks() {
        viewModelScope.launch {
            _uiState.update { it.copy(loading = true, message = null) }
            runCatching { repository.bookmarks() }
                .onSuccess { result -> _uiState.update { it.copy(loading = false, bookmarks = result.bookmarks) } }
                .onFailure { throwable -> _uiState.update { it.copy(loading = false, message = throwable.message ?: "Could not load bookmarks.") } }
        }
    }

    fun loadRevisionOverview() {
        viewModelScope.launch {
            _uiState.update { it.copy(loading = true, message = null) }
            runCatching { repository.revisionOverview() }
                .onSuccess { result -> _uiState.update { it.copy(loading = false, revision = result) } }
                .onFailure { throwable -> _uiState.update { it.copy(loading = false, message = throwable.message ?: "Could not load revision schedule.") } }
        }
    }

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
                                item.copy(bookmarked = !currentlyBookmarked)
                            } else {
                                item
                            }
                        }
                    )
                }
            }.onFailure { error ->
                _uiState.update {
                    it.copy(message = error.message ?: "Could not update bookmark.")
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
            _uiState.update { it.copy(loading = true, message = null) }
            runCatching {
                repository.updateProfile(studentNameBody, schoolNameBody, profileImagePart)
            }.onSuccess { payload ->
                val currentSession = _uiState.value.session
                _uiState.update {
                    it.copy(
                        loading = false,
                        message = "Profile updated successfully.",
                        user = payload.user,
                        profileRequired = payload.profileRequired,
                        session = currentSession?.copy(
                            user = payload.user,
                            profileRequired = payload.profileRequired,
                        ),
                    )
                }
                // The callback runs only on success, after the state already holds the new
                // profile.
                onUpdated?.invoke()
            }.onFailure { error ->
                _uiState.update {
                    it.copy(
                        loading = false,
                        message = error.message ?: "Could not update the profile.",
                    )
                }
            }
        }
    }

    fun signOut(message: String? = null) {
        repository.signOut()
        // This replaces the whole state with a fresh one, so every field except the given message
        // returns to its default.
        _uiState.value = AppUiState(message = message)
    }
}
