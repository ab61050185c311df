/*
 * Bundles login, billing, profile, uploader, subject browsing, the active question session and
 * results data into one immutable snapshot. Every property has a default, so a fresh instance has
 * no session or user, empty lists and maps, and both loading flags off. Nullable properties use
 * null to mean that piece is not present. Because it is a data class, an updated state comes from
 * copy() with only the changed properties, and the earlier instance stays as it was.
 */
package com.jaldelia.android.ui.viewmodel

import com.jaldelia.android.data.model.AnalysisPayload
import com.jaldelia.android.data.model.AppSession
import com.jaldelia.android.data.model.BookmarkItemDto
import com.jaldelia.android.data.model.ChapterDto
import com.jaldelia.android.data.model.HumanVerificationChallengeDto
import com.jaldelia.android.data.model.LeaderboardEntryDto
import com.jaldelia.android.data.model.ProfileDraftDto
import com.jaldelia.android.data.model.QuestionDto
import com.jaldelia.android.data.model.ResultPayload
import com.jaldelia.android.data.model.RevisionPayload
import com.jaldelia.android.data.model.SubjectDto
import com.jaldelia.android.data.model.SubscriptionOrderDto
import com.jaldelia.android.data.model.SubscriptionPlanDto
import com.jaldelia.android.data.model.UploaderChapterDto
import com.jaldelia.android.data.model.UploaderQuestionDto
import com.jaldelia.android.data.model.UploaderStatsDto
import com.jaldelia.android.data.model.UserDto
import com.jaldelia.android.data.model.VariantDto

/**
 * Generated equals and hashCode cover every property, including list and map contents, so two
 * states are equal only when all of them match. selectedAnswers and questionTimes are keyed by
 * Int, and bookmarks groups item lists under String keys; nothing here checks that those keys
 * match entries in questions. language is the only String property with a non-empty default.
 */
data class AppUiState(
    val loading: Boolean = false,
    val billingLoading: Boolean = false,
    val message: String? = null,
    val loginChallenge: HumanVerificationChallengeDto? = null,
    val subscriptionPlans: List<SubscriptionPlanDto> = emptyList(),
    val subscriptionKeyId: String = "",
    val pendingSubscriptionOrder: SubscriptionOrderDto? = null,
    val session: AppSession? = null,
    val user: UserDto? = null,
    val profileRequired: Boolean = false,
    val profileDraft: ProfileDraftDto? = null,
    val authProvider: String = "",
    val uploaderStats: UploaderStatsDto? = null,
    val uploaderChapters: List<UploaderChapterDto> = emptyList(),
    val uploaderQuestions: List<UploaderQuestionDto> = emptyList(),
    val editingUploaderQuestion: UploaderQuestionDto? = null,
    val language: String = "english",
    val subjects: List<SubjectDto> = emptyList(),
    val chapters: List<ChapterDto> = emptyList(),
    val selectedSubjectKey: String = "",
    val selectedSubjectLabel: String = "",
    val groupKey: String = "",
    val folderTitle: String = "",
    val folders: List<VariantDto> = emptyList(),
    val activeSessionId: Int? = null,
    val questions: List<QuestionDto> = emptyList(),
    val selectedAnswers: Map<Int, String> = emptyMap(),
    val questionTimes: Map<Int, Int> = emptyMap(),
    val bookmarks: Map<String, List<BookmarkItemDto>> = emptyMap(),
    val revision: RevisionPayload? = null,
    val result: ResultPayload? = null,
    val leaderboard: List<LeaderboardEntryDto> = emptyList(),
    val analysis: AnalysisPayload? = null,
)
