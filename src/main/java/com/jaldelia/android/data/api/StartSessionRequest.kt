/*
 * Serializable start-session body; chapterId serializes as chapter_id, and level defaults to 1
 * when the caller omits it.
 */
package com.jaldelia.android.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class StartSessionRequest(
    val lang: String,
    val subject: String,
    @SerialName("chapter_id") val chapterId: Int,
    val level: Int = 1,
)
