/*
 * Holds uploader counts that are read from and written to snake_case JSON keys through SerialName.
 */
package com.jaldelia.android.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UploaderStatsDto(
    @SerialName("total_questions") val totalQuestions: Int = 0,
    @SerialName("total_chapters") val totalChapters: Int = 0,
    @SerialName("science_questions") val scienceQuestions: Int = 0,
    @SerialName("math_questions") val mathQuestions: Int = 0
)
