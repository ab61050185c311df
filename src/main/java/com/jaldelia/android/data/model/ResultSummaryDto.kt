/*
 * Holds a result summary decoded by kotlinx.serialization, with snake_case JSON keys mapped to
 * properties through SerialName.
 */
package com.jaldelia.android.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keys with defaults may be absent from the input, while totalAttempted, correct, incorrect,
 * accuracy and totalTimeSeconds must be present.
 */
@Serializable
data class ResultSummaryDto(
    @SerialName("total_questions") val totalQuestions: Int = 0,
    @SerialName("total_attempted") val totalAttempted: Int,
    val correct: Int,
    val incorrect: Int,
    val skipped: Int = 0,
    val accuracy: Double,
    val score: Int = 0,
    val remark: String = "",
    @SerialName("total_time_seconds") val totalTimeSeconds: Int,
)
