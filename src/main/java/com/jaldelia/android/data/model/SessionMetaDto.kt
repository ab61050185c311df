/*
 * Holds a session's metadata decoded from JSON by kotlinx.serialization, with snake_case keys
 * mapped to camelCase properties.
 */
package com.jaldelia.android.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id, chapter_id, level and status must be present; missing optional keys decode to 0, empty
 * strings or null.
 */
@Serializable
data class SessionMetaDto(
    val id: Int,
    @SerialName("chapter_id") val chapterId: Int,
    val level: Int,
    val status: String,
    @SerialName("question_count") val questionCount: Int = 0,
    @SerialName("subject_key") val subjectKey: String = "",
    @SerialName("subject_label") val subjectLabel: String = "",
    val group: GroupMetaDto? = null,
    val folder: VariantDto? = null,
    @SerialName("chapter_name") val chapterName: String = "",
    @SerialName("started_at") val startedAt: String = "",
    @SerialName("ended_at") val endedAt: String = "",
)
