/*
 * Holds one question record as read from or written to JSON with kotlinx.serialization, and
 * carries no logic of its own. Snake_case keys such as chapter_id are mapped onto camelCase
 * properties through @SerialName. Every property has a default, so a key missing from the payload
 * is filled in rather than failing the decode.
 */
package com.jaldelia.android.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * For example, decoding {"id":5,"chapter_id":3} gives id 5 and chapterId 3, questionType "mcq",
 * correctOption "a", publishStatus "published", reviewStatus "reviewed", sortOrder 0, and an empty
 * string for every other text field.
 */
@Serializable
data class UploaderQuestionDto(
    val id: Int = 0,
    @SerialName("chapter_id") val chapterId: Int = 0,
    @SerialName("chapter_name") val chapterName: String = "",
    @SerialName("subject_key") val subjectKey: String = "",
    @SerialName("subject_label") val subjectLabel: String = "",
    @SerialName("medium_key") val mediumKey: String = "",
    @SerialName("medium_label") val mediumLabel: String = "",
    val topic: String = "",
    val subtopic: String = "",
    val difficulty: String = "",
    @SerialName("paper_type") val paperType: String = "",
    val district: String = "",
    @SerialName("question_type") val questionType: String = "mcq",
    @SerialName("question_text") val questionText: String = "",
    @SerialName("question_html") val questionHtml: String = "",
    @SerialName("option_a") val optionA: String = "",
    @SerialName("option_b") val optionB: String = "",
    @SerialName("option_c") val optionC: String = "",
    @SerialName("option_d") val optionD: String = "",
    @SerialName("correct_option") val correctOption: String = "a",
    @SerialName("question_image_path") val questionImagePath: String = "",
    @SerialName("explanation_text") val explanationText: String = "",
    @SerialName("explanation_html") val explanationHtml: String = "",
    @SerialName("explanation_image_path") val explanationImagePath: String = "",
    @SerialName("sort_order") val sortOrder: Int = 0,
    @SerialName("publish_status") val publishStatus: String = "published",
    @SerialName("review_status") val reviewStatus: String = "reviewed",
    @SerialName("language_mode") val languageMode: String = "",
)
