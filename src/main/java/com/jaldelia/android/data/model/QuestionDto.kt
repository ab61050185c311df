/*
 * Holds one question record decoded from JSON by kotlinx.serialization, with @SerialName mapping
 * snake_case keys to these properties.
 */
package com.jaldelia.android.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id and chapter_id must be present; a missing key elsewhere decodes to an empty string, an
 * empty options map or bookmarked false.
 */
@Serializable
data class QuestionDto(
    val id: Int,
    @SerialName("chapter_id") val chapterId: Int,
    val topic: String = "",
    val subtopic: String = "",
    val difficulty: String = "",
    @SerialName("question_text") val questionText: String = "",
    @SerialName("question_html") val questionHtml: String = "",
    @SerialName("question_image_path") val questionImagePath: String = "",
    val explanation: String = "",
    @SerialName("explanation_html") val explanationHtml: String = "",
    @SerialName("correct_option") val correctOption: String = "",
    val options: Map<String, String> = emptyMap(),
    val bookmarked: Boolean = false,
)
