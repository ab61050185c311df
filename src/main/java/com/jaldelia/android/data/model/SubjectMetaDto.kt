/*
 * Describes one subject by key and display label, with the start and end chapter ids that bound
 * it, read from snake_case JSON fields.
 */
package com.jaldelia.android.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SubjectMetaDto(
    val key: String,
    val label: String,
    @SerialName("start_chapter_id") val startChapterId: Int,
    @SerialName("end_chapter_id") val endChapterId: Int,
)
