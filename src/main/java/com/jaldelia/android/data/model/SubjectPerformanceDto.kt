/*
 * Holds a subject's attempted, correct and incorrect counts and its accuracy, read from JSON.
 * Every field has a default, so any field missing from the JSON takes its default value instead of
 * failing decoding.
 */
package com.jaldelia.android.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SubjectPerformanceDto(
    @SerialName("subject_key") val subjectKey: String = "",
    @SerialName("subject_label") val subjectLabel: String = "",
    val attempted: Int = 0,
    val correct: Int = 0,
    val incorrect: Int = 0,
    val accuracy: Double = 0.0,
)
