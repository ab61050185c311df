package com.jaldelia.android.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One folder of a chapter group: a chapter of its own, practised through its chapter id.
 */
@Serializable
data class VariantDto(
    @SerialName("chapter_id") val chapterId: Int,
    val title: String,
    @SerialName("total_questions") val totalQuestions: Int = 0,
    val locked: Boolean = false,
)
