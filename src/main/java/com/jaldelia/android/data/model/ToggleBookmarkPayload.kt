/*
 * Serializable bookmark toggle request carrying an action string, a "question_id" integer and an
 * optional "chapter_id" that defaults to null.
 */
package com.jaldelia.android.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ToggleBookmarkPayload(
    val action: String,
    @SerialName("question_id") val questionId: Int,
    @SerialName("chapter_id") val chapterId: Int? = null,
)
