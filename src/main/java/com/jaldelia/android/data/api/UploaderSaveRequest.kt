/*
 * Describes the request body for saving a multiple-choice question, with each camelCase property
 * mapped to a snake_case JSON key by SerialName. Only chapterId, questionHtml, the four options
 * and correctOption have no default, so callers must supply them.
 */
package com.jaldelia.android.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * With kotlinx.serialization, properties still holding their defaults, such as questionType "mcq"
 * or publishStatus "published", are left out of the encoded JSON unless the Json instance sets
 * encodeDefaults.
 */
@Serializable
data class UploaderSaveRequest(
    @SerialName("question_id") val questionId: Int = 0,
    @SerialName("chapter_id") val chapterId: Int,
    val topic: String = "",
    val subtopic: String = "",
    val difficulty: String = "",
    @SerialName("paper_type") val paperType: String = "",
    val district: String = "",
    @SerialName("question_type") val questionType: String = "mcq",
    @SerialName("question_html") val questionHtml: String,
    @SerialName("option_a") val optionA: String,
    @SerialName("option_b") val optionB: String,
    @SerialName("option_c") val optionC: String,
    @SerialName("option_d") val optionD: String,
    @SerialName("correct_option") val correctOption: String,
    @SerialName("explanation_html") val explanationHtml: String = "",
    @SerialName("sort_order") val sortOrder: Int = 0,
    @SerialName("publish_status") val publishStatus: String = "published",
    @SerialName("review_status") val reviewStatus: String = "reviewed",
    @SerialName("language_mode") val languageMode: String = "",
    @SerialName("existing_question_image_path") val existingQuestionImagePath: String = "",
    @SerialName("existing_explanation_image_path") val existingExplanationImagePath: String = "",
)
