/*
 * Holds one revision section decoded by kotlinx.serialization, with snake_case JSON keys mapped to
 * camelCase properties.
 */
package com.jaldelia.android.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding fails if key, title or level is missing; other fields fall back to an empty string,
 * false or 0.
 */
@Serializable
data class RevisionSectionDto(
    val key: String,
    val title: String,
    val description: String = "",
    val level: Int,
    val available: Boolean = false,
    @SerialName("chapter_id") val chapterId: Int = 0,
    @SerialName("chapter_name") val chapterName: String = "",
    @SerialName("due_questions") val dueQuestions: Int = 0,
    @SerialName("subject_key") val subjectKey: String = "",
    @SerialName("subject_label") val subjectLabel: String = "",
    @SerialName("medium_key") val mediumKey: String = "",
    @SerialName("medium_label") val mediumLabel: String = "",
)
