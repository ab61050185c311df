/*
 * Serializable payload of a subject's chapters for one language, with the limit read from the
 * free_chapter_limit key.
 */
package com.jaldelia.android.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ChaptersPayload(
    val language: String,
    val subject: SubjectMetaDto,
    @SerialName("free_chapter_limit") val freeChapterLimit: Int,
    val chapters: List<ChapterDto>,
)
