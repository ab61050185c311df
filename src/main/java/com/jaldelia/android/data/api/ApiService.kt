/*
 * Declares the backend's HTTP endpoints as Retrofit suspend functions, covering auth and profile,
 * practice browsing and sessions, review and stats, uploader question management, and subscription
 * payment. Each call returns an ApiEnvelope around a typed payload, except submitSession, whose
 * payload stays a raw JsonObject. Paths are relative to the base URL given to ApiClient.create.
 * The three subscription calls go above that base to one shared create_order.php script and differ
 * only by HTTP method and the mode query parameter.
 */
package com.jaldelia.android.data.api

import com.jaldelia.android.data.model.AnalysisPayload
import com.jaldelia.android.data.model.ApiEnvelope
import com.jaldelia.android.data.model.AuthPayload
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
import com.jaldelia.android.data.model.UploaderDeletePayload
import com.jaldelia.android.data.model.UploaderQuestionsPayload
import com.jaldelia.android.data.model.UploaderSavePayload
import com.jaldelia.android.data.model.UserPayload
import kotlinx.serialization.json.JsonObject
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface ApiService {
    @POST("auth/mobile-login.php")
    suspend fun mobileLogin(@Body request: MobileLoginRequest): ApiEnvelope<AuthPayload>

    @POST("auth/firebase-login.php")
    suspend fun firebaseLogin(@Body request: FirebaseLoginRequest): ApiEnvelope<AuthPayload>

    @GET("auth/me.php")
    suspend fun me(): ApiEnvelope<UserPayload>

    @POST("auth/complete-profile.php")
    suspend fun completeProfile(@Body request: CompleteProfileRequest): ApiEnvelope<UserPayload>

    /**
     * Sent as multipart form data; Retrofit skips a null profileImage part, so the name fields can
     * be updated without sending an image.
     */
    @Multipart
    @POST("auth/profile-update.php")
    suspend fun updateProfile(
        @Part("student_name") studentName: RequestBody,
        @Part("school_name") schoolName: RequestBody,
        @Part profileImage: MultipartBody.Part? = null,
    ): ApiEnvelope<UserPayload>

    /**
     * Each browsing level adds one filter: subjects by lang, chapters by lang and subject, and
     * folders additionally by group.
     */
    @GET("practice/subjects.php")
    suspend fun subjects(@Query("lang") language: String): ApiEnvelope<SubjectsPayload>

    @GET("practice/chapters.php")
    suspend fun chapters(
        @Query("lang") language: String,
        @Query("subject") subject: String,
    ): ApiEnvelope<ChaptersPayload>

    @GET("practice/folders.php")
    suspend fun folders(
        @Query("lang") language: String,
        @Query("subject") subject: String,
        @Query("group") groupKey: String,
    ): ApiEnvelope<FoldersPayload>

    @POST("practice/sessions/start.php")
    suspend fun startSession(@Body request: StartSessionRequest): ApiEnvelope<StartSessionPayload>

    /**
     * Both sessionQuestions and sessionResult identify the session by an integer session_id query
     * parameter.
     */
    @GET("practice/sessions/questions.php")
    suspend fun sessionQuestions(@Query("session_id") sessionId: Int): ApiEnvelope<QuestionsPayload>

    @POST("practice/sessions/submit.php")
    suspend fun submitSession(@Body request: SubmitSessionRequest): ApiEnvelope<JsonObject>

    @GET("practice/sessions/result.php")
    suspend fun sessionResult(@Query("session_id") sessionId: Int): ApiEnvelope<ResultPayload>

    @GET("practice/revision/list.php")
    suspend fun revisionOverview(): ApiEnvelope<RevisionPayload>

    @GET("practice/bookmarks/list.php")
    suspend fun bookmarks(): ApiEnvelope<BookmarkListPayload>

    @POST("practice/bookmarks/toggle.php")
    suspend fun toggleBookmark(@Body request: ToggleBookmarkRequest): ApiEnvelope<ToggleBookmarkPayload>

    @GET("practice/analysis.php")
    suspend fun analysis(): ApiEnvelope<AnalysisPayload>

    @GET("practice/leaderboard.php")
    suspend fun leaderboard(): ApiEnvelope<LeaderboardPayload>

    @GET("uploader/dashboard.php")
    suspend fun uploaderDashboard(): ApiEnvelope<UploaderDashboardPayload>

    /**
     * The defaults are still sent, so a call with no arguments sends subject, medium and search as
     * empty values and chapter_id as 0.
     */
    @GET("uploader/questions.php")
    suspend fun uploaderQuestions(
        @Query("subject") subject: String = "",
        @Query("medium") medium: String = "",
        @Query("chapter_id") chapterId: Int = 0,
        @Query("search") search: String = "",
    ): ApiEnvelope<UploaderQuestionsPayload>

    @POST("uploader/save-question.php")
    suspend fun saveUploaderQuestion(@Body request: UploaderSaveRequest): ApiEnvelope<UploaderSavePayload>

    @POST("uploader/delete-question.php")
    suspend fun deleteUploaderQuestion(@Body request: UploaderDeleteRequest): ApiEnvelope<UploaderDeletePayload>

    @GET("auth/mobile-challenge.php")
    suspend fun mobileChallenge(): ApiEnvelope<HumanVerificationChallengeDto>

    /**
     * The ../../ climbs two path segments above the base URL; with a base ending in /x/api/v1/, it
     * resolves to /x/create_order.php. The mode parameter defaults to plans.
     */
    @GET("../../create_order.php")
    suspend fun subscriptionPlans(
        @Query("mode") mode: String = "plans",
    ): ApiEnvelope<SubscriptionPlansPayload>

    /**
     * Posts to the same script as verification but sends no mode query parameter, which is the
     * only difference in the request line.
     */
    @POST("../../create_order.php")
    suspend fun createSubscriptionOrder(
        @Body request: CreateSubscriptionOrderRequest,
    ): ApiEnvelope<SubscriptionOrderDto>

    /**
     * Sends mode=verify as a query parameter alongside the JSON body on the same POST.
     */
    @POST("../../create_order.php")
    suspend fun verifySubscriptionPayment(
        @Query("mode") mode: String = "verify",
        @Body request: VerifySubscriptionPaymentRequest,
    ): ApiEnvelope<SubscriptionPaymentDto>
}
