/*
 * Holds one bookmarked question decoded from JSON, mapping snake_case keys onto properties.
 */
package com.jaldelia.android.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keys with defaults may be absent; questionId, chapterId, level, chapterName and question have
 * none, so decoding fails without them, and a missing attempt_status becomes unattempted.
 */
@Serializable
data class BookmarkItemDto(
    @SerialName("question_id") val questionId: Int,
    @SerialName("chapter_id") val chapterId: Int,
    val level: Int,
    @SerialName("bookmarked_at") val bookmarkedAt: String = "",
    @SerialName("chapter_name") val chapterName: String,
    @SerialName("subject_key") val subjectKey: String = "",
    @SerialName("subject_label") val subjectLabel: String = "",
    @SerialName("medium_key") val mediumKey: String = "",
    @SerialName("medium_label") val mediumLabel: String = "",
    @SerialName("attempt_status") val attemptStatus: String = "unattempted",
    val question: QuestionDto,
)
