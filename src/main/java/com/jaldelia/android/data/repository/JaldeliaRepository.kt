/*
 * Wraps the remote API behind suspend functions that each build a client, call one endpoint and
 * unwrap the response envelope into its data, throwing IllegalStateException (via error) when data
 * is null. The injected store holds the base URL and access token. The login methods write them
 * only after a successful response, and service() reads them on every call, so a login must
 * succeed before authenticated calls carry the new token. Several calls catch HttpException and
 * rethrow it with a message built by parseApiError. The rest let HttpException reach the caller
 * unchanged.
 */
package com.jaldelia.android.data.repository

import com.jaldelia.android.data.api.ApiClient
import com.jaldelia.android.data.api.ApiService
import com.jaldelia.android.data.api.CompleteProfileRequest
import com.jaldelia.android.data.api.CreateSubscriptionOrderRequest
import com.jaldelia.android.data.api.FirebaseLoginRequest
import com.jaldelia.android.data.api.MobileLoginRequest
import com.jaldelia.android.data.api.StartSessionRequest
import com.jaldelia.android.data.api.SubmitSessionRequest
import com.jaldelia.android.data.api.ToggleBookmarkRequest
import com.jaldelia.android.data.api.UploaderDeleteRequest
import com.jaldelia.android.data.api.UploaderSaveRequest
import com.jaldelia.android.data.api.VerifySubscriptionPaymentRequest
import com.jaldelia.android.data.model.AnalysisPayload
import com.jaldelia.android.data.model.AppSession
import com.jaldelia.android.data.model.BookmarkListPayload
import com.jaldelia.android.data.model.ChaptersPayload
import com.jaldelia.android.data.model.FoldersPayload
import com.jaldelia.android.data.model.HumanVerificationChallengeDto
import com.jaldelia.android.data.model.LeaderboardPayload
import com.jaldelia.android.data.model.QuestionsPayload
import com.jaldelia.android.data.model.ResultPayload
import com.jaldelia.android.data.model.RevisionPayload
import com.jaldelia.android.data.model.StartSessionPayload
import com.jaldelia.android.data.model.SubjectsPayload
import com.jaldelia.android.data.model.SubscriptionOrderDto
import com.jaldelia.android.data.model.SubscriptionPaymentDto
import com.jaldelia.android.data.model.SubscriptionPlansPayload
import com.jaldelia.android.data.model.ToggleBookmarkPayload
import com.jaldelia.android.data.model.UploaderDashboardPayload
import com.jaldelia.android.data.model.UploaderQuestionDto
import com.jaldelia.android.data.model.UploaderQuestionsPayload
import com.jaldelia.android.data.model.UserPayload

import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.json.JSONObject

import retrofit2.HttpException

/**
 * The store is the only state shared between calls. The repository itself keeps no cached client,
 * session or payload.
 */
class JaldeliaRepository(
    private val store: PreferenceStore,
) {
    /**
     * A fresh ApiService is created on each call. The defaults are evaluated at call time, so a
     * token written by a login or cleared by signOut takes effect on the very next request.
     */
    private fun service(baseUrl: String = store.baseUrl, token: String = store.accessToken): ApiService {
        return ApiClient.create(baseUrl, token)
    }

    /**
     * Validates a caller-supplied token by calling me() with it. The store is written only after
     * the payload is non-null, so a failed check (a thrown exception or null data) leaves the
     * previously saved session untouched.
     */
    suspend fun authenticate(baseUrl: String, token: String): AppSession {
        val api = ApiClient.create(baseUrl, token)
        val response = api.me()
        val payload = response.data ?: error(response.message ?: "Authentication failed.")
        store.baseUrl = baseUrl
        store.accessToken = token
        return AppSession(baseUrl = baseUrl, accessToken = token, user = payload.user)
    }

    /**
     * Uses an empty token because the challenge is needed before the user has any session. The
     * returned challenge's token and the user's answer feed mobileLogin.
     */
    suspend fun mobileChallenge(baseUrl: String): HumanVerificationChallengeDto {
        val response = try {
            val api = ApiClient.create(baseUrl, "")
            api.mobileChallenge()
        } catch (error: HttpException) {
            // Prefers the server's own error text. When the error body is empty, parseApiError
            // returns null and the message falls back to the status code, e.g. "HTTP 429 while
            // loading verification."
            val details = parseApiError(error) ?: "HTTP ${error.code()} while loading verification."
            throw IllegalStateException(details, error)
        }
        return response.data ?: error(response.message ?: "Could not load the verification challenge.")
    }

    /**
     * Exchanges a mobile number plus an answered verification challenge for a session. Unlike
     * authenticate, the token saved and returned comes from the server payload, not from the
     * caller.
     */
    suspend fun mobileLogin(
        baseUrl: String,
        mobile: String,
        challengeToken: String,
        challengeAnswer: Int,
    ): AppSession {
        val response = try {
            val api = ApiClient.create(baseUrl, "")
            api.mobileLogin(
                MobileLoginRequest(
                    mobile = mobile,
                    challengeToken = challengeToken,
                    challengeAnswer = challengeAnswer,
                )
            )
        } catch (error: HttpException) {
            val details = parseApiError(error) ?: "HTTP ${error.code()} during mobile login."
            throw IllegalStateException(details, error)
        }

        val payload = response.data ?: error(response.message ?: "Mobile login failed.")

        // These writes come after the null check above, so a response without data throws before
        // anything is persisted.
        store.baseUrl = baseUrl
        store.accessToken = payload.accessToken

        return AppSession(
            baseUrl = baseUrl,
            accessToken = payload.accessToken,
            user = payload.user,
            profileRequired = payload.profileRequired,
            profile = payload.profile,
            provider = payload.provider,
        )
    }

    /**
     * Same flow as mobileLogin, but the credential is an ID token obtained from Firebase sign-in
     * and the provider string is forwarded unchanged.
     */
    suspend fun firebaseLogin(baseUrl: String, firebaseIdToken: String, provider: String): AppSession {
        val response = try {
            val api = ApiClient.create(baseUrl, "")
            api.firebaseLogin(
                FirebaseLoginRequest(
                    idToken = firebaseIdToken,
                    provider = provider,
                )
            )
        } catch (error: HttpException) {
            val details = parseApiError(error) ?: "HTTP ${error.code()} during Firebase login."
            throw IllegalStateException(details, error)
        }
        val payload = response.data ?: error(response.message ?: "Firebase login failed.")
        store.baseUrl = baseUrl
        store.accessToken = payload.accessToken
        return AppSession(
            baseUrl = baseUrl,
            accessToken = payload.accessToken,
            user = payload.user,
            profileRequired = payload.profileRequired,
            profile = payload.profile,
            provider = payload.provider,
        )
    }

    /**
     * HttpException is not caught here, so callers see the raw Retrofit exception rather than the
     * parsed server message.
     */
    suspend fun currentUser(): UserPayload {
        val response = service().me()
        return response.data ?: error(response.message ?: "Could not load user profile.")
    }

    /**
     * The first step of the purchase flow. Like the next two methods, it converts HTTP failures
     * into IllegalStateException carrying the server message.
     */
    suspend fun subscriptionPlans(): SubscriptionPlansPayload {
        val response = try {
            service().subscriptionPlans()
        } catch (error: HttpException) {
            val details = parseApiError(error) ?: "HTTP ${error.code()} while loading plans."
            throw IllegalStateException(details, error)
        }
        return response.data ?: error(response.message ?: "Could not load subscription plans.")
    }

    /**
     * The plan type and chosen subjects are sent as given. The returned order's details are what
     * the later payment step must reference.
     */
    suspend fun createSubscriptionOrder(planType: String, selectedSubjects: List<String>): SubscriptionOrderDto {
        val response = try {
            service().createSubscriptionOrder(CreateSubscriptionOrderRequest(planType = planType, selectedSubjects = selectedSubjects))
        } catch (error: HttpException) {
            val details = parseApiError(error) ?: "HTTP ${error.code()} while creating order."
            throw IllegalStateException(details, error)
        }
        return response.data ?: error(response.message ?: "Could not create the subscription order.")
    }

    /**
     * Sends the payment id, order id and signature received after checkout to the server, which
     * returns the resulting payment record.
     */
    suspend fun verifySubscriptionPayment(
        paymentId: String,
        orderId: String,
        signature: String,
    ): SubscriptionPaymentDto {
        val response = try {
            service().verifySubscriptionPayment(
                request = VerifySubscriptionPaymentRequest(
                    paymentId = paymentId,
                    orderId = orderId,
                    signature = signature,
                )
            )
        } catch (error: HttpException) {
            val details = parseApiError(error) ?: "HTTP ${error.code()} while verifying payment."
            throw IllegalStateException(details, error)
        }
        return response.data ?: error(response.message ?: "Could not verify the payment.")
    }

    /**
     * Completes the profile that login flagged as required, using the token already saved by that
     * login through service().
     */
    suspend fun completeProfile(
        studentName: String,
        schoolName: String,
        mobile: String,
        provider: String,
    ): UserPayload {
        val response = service().completeProfile(
            CompleteProfileRequest(
                studentName = studentName,
                schoolName = schoolName,
                mobile = mobile,
                provider = provider,
            )
        )
        return response.data ?: error(response.message ?: "Could not save the profile.")
    }

    /**
     * Content is browsed as a hierarchy: subjects per language, chapters per subject, then folders
     * per subject and group key.
     */
    suspend fun subjects(language: String): SubjectsPayload {
        val response = service().subjects(language)
        return response.data ?: error(response.message ?: "Could not load subjects.")
    }

    suspend fun chapters(language: String, subject: String): ChaptersPayload {
        val response = service().chapters(language, subject)
        return response.data ?: error(response.message ?: "Could not load chapters.")
    }

    suspend fun folders(language: String, subject: String, groupKey: String): FoldersPayload {
        val response = service().folders(language, subject, groupKey)
        return response.data ?: error(response.message ?: "Could not load folders.")
    }

    suspend fun leaderboard(): LeaderboardPayload {
        val response = service().leaderboard()
        return response.data ?: error(response.message ?: "Could not load leaderboard.")
    }

    suspend fun analysis(): AnalysisPayload {
        val response = service().analysis()
        return response.data ?: error(response.message ?: "Could not load analysis.")
    }

    /**
     * The level defaults to 1 when the caller omits it. The returned payload identifies the
     * session used by sessionQuestions, submitSession and sessionResult.
     */
    suspend fun startSession(
        language: String,
        subject: String,
        chapterId: Int,
        level: Int = 1,
    ): StartSessionPayload {
        val response = service().startSession(
            StartSessionRequest(
                lang = language,
                subject = subject,
                chapterId = chapterId,
                level = level,
            )
        )
        return response.data ?: error(response.message ?: "Could not start practice session.")
    }

    suspend fun sessionQuestions(sessionId: Int): QuestionsPayload {
        val response = service().sessionQuestions(sessionId)
        return response.data ?: error(response.message ?: "Could not load session questions.")
    }

    /**
     * Answers and per-question times are keyed by string question identifiers and sent in one
     * request.
     */
    suspend fun submitSession(
        sessionId: Int,
        answers: Map<String, String>,
        questionTimes: Map<String, Int>,
    ) {
        val response = service().submitSession(
            SubmitSessionRequest(
                sessionId = sessionId,
                answers = answers,
                questionTimes = questionTimes,
            )
        )
        // This endpoint returns no data, so success is judged only by status. Any value other than
        // "ok", including null, throws.
        if (response.status != "ok") error(response.message ?: "Could not submit answers.")
    }

    /**
     * Should be called after submitSession for the same session id.
     */
    suspend fun sessionResult(sessionId: Int): ResultPayload {
        val response = service().sessionResult(sessionId)
        return response.data ?: error(response.message ?: "Could not load results.")
    }

    suspend fun revisionOverview(): RevisionPayload {
        val response = service().revisionOverview()
        return response.data ?: error(response.message ?: "Could not load revision schedule.")
    }

    suspend fun bookmarks(): BookmarkListPayload {
        val response = service().bookmarks()
        return response.data ?: error(response.message ?: "Could not load bookmarks.")
    }

    /**
     * The Boolean is mapped to the action string: true sends "add" and false sends "remove". The
     * server's reply describes the resulting bookmark state.
     */
    suspend fun toggleBookmark(questionId: Int, shouldBookmark: Boolean): ToggleBookmarkPayload {
        val response = service().toggleBookmark(
            ToggleBookmarkRequest(
                questionId = questionId,
                action = if (shouldBookmark) "add" else "remove",
            )
        )
        return response.data ?: error(response.message ?: "Could not update bookmark.")
    }

    suspend fun uploaderDashboard(): UploaderDashboardPayload {
        val response = service().uploaderDashboard()
        return response.data ?: error(response.message ?: "Could not load uploader dashboard.")
    }

    /**
     * The default empty strings and 0 are passed through as literal query values, not omitted.
     */
    suspend fun uploaderQuestions(
        subject: String = "",
        medium: String = "",
        chapterId: Int = 0,
        search: String = "",
    ): UploaderQuestionsPayload {
        val response = service().uploaderQuestions(
            subject = subject,
            medium = medium,
            chapterId = chapterId,
            search = search,
        )
        return response.data ?: error(response.message ?: "Could not load uploader questions.")
    }

    /**
     * Copies every editable field of the DTO into the save request. The DTO's current image paths
     * are sent as the existing paths, so the request carries them along with the edited fields.
     */
    suspend fun saveUploaderQuestion(question: UploaderQuestionDto): UploaderQuestionDto {
        val response = service().saveUploaderQuestion(
            UploaderSaveRequest(
                questionId = question.id,
                chapterId = question.chapterId,
                topic = question.topic,
                subtopic = question.subtopic,
                difficulty = question.difficulty,
                paperType = question.paperType,
                district = question.district,
                questionType = question.questionType,
                questionHtml = question.questionHtml,
                optionA = question.optionA,
                optionB = question.optionB,
                optionC = question.optionC,
                optionD = question.optionD,
                correctOption = question.correctOption,
                explanationHtml = question.explanationHtml,
                sortOrder = question.sortOrder,
                publishStatus = question.publishStatus,
                reviewStatus = question.reviewStatus,
                languageMode = question.languageMode,
                existingQuestionImagePath = question.questionImagePath,
                existingExplanationImagePath = question.explanationImagePath,
            )
        )
        // Both a null data and a data without a question throw, so a non-null result is always the
        // saved question as the server returned it.
        return response.data?.question ?: error(response.message ?: "Could not save uploader question.")
    }

    /**
     * Returns the question id the server echoes back. A missing echo is treated as failure even if
     * the request itself succeeded.
     */
    suspend fun deleteUploaderQuestion(questionId: Int): Int {
        val response = service().deleteUploaderQuestion(
            UploaderDeleteRequest(questionId = questionId)
        )
        return response.data?.questionId ?: error(response.message ?: "Could not delete uploader question.")
    }

    /**
     * Sent as multipart. The caller builds the text parts, and a null image part is passed on as
     * null.
     */
    suspend fun updateProfile(
        studentNameBody: RequestBody,
        schoolNameBody: RequestBody,
        profileImagePart: MultipartBody.Part?,
    ): UserPayload {
        val response = service().updateProfile(
            studentName = studentNameBody,
            schoolName = schoolNameBody,
            profileImage = profileImagePart,
        )
        return response.data ?: error(response.message ?: "Could not update the profile.")
    }

    /**
     * Only local state is cleared. No server request is made, so the access token is simply
     * forgotten on this device.
     */
    fun signOut() {
        store.clearSession()
    }

    /**
     * Reads straight from the store. After signOut these return whatever clearSession left there.
     */
    fun savedBaseUrl(): String = store.baseUrl

    fun savedToken(): String = store.accessToken

    /**
     * Turns an HTTP error body into one readable line. Reading the body with string() consumes it,
     * so it can only be read once. For example, {"message":"Bad
     * input","debug":{"type":"E","file":"f","line":"12"}} becomes "Bad input [E:f:12]".
     */
    private fun parseApiError(error: HttpException): String? {
        val raw = error.response()?.errorBody()?.string()?.trim().orEmpty()
        // An empty or whitespace body returns null, letting callers fall back to their "HTTP
        // <code>" message.
        if (raw.isBlank()) return null

        return try {
            val json = JSONObject(raw)
            val message = json.optString("message").trim()
            val debug = json.optJSONObject("debug")
            val type = debug?.optString("type").orEmpty()
            val file = debug?.optString("file").orEmpty()
            val line = debug?.optString("line").orEmpty()

            buildString {
                // If the JSON has no usable message, the whole raw body is shown instead.
                append(message.ifBlank { raw })
                if (type.isNotBlank() || file.isNotBlank() || line.isNotBlank()) {
                    append(" [")
                    // Blank debug fields are dropped before joining, so a body with only file and
                    // line yields "[f:12]" without empty separators.
                    append(listOf(type, file, line).filter { it.isNotBlank() }.joinToString(":"))
                    append("]")
                }
            }
        } catch (e: Throwable) {
            // A body that is not a JSON object, such as an HTML error page, makes JSONObject
            // throw, and the trimmed raw text is returned as the message.
            raw
        }
    }
}
