/*
 * Holds aggregate test-attempt statistics decoded with kotlinx.serialization, with @SerialName
 * mapping snake_case JSON keys onto the properties.
 */
package com.jaldelia.android.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a missing key decodes to zero, or to null for strongest and
 * weakest subject, instead of failing.
 */
@Serializable
data class AnalysisOverviewDto(
    @SerialName("total_tests_attempted") val totalTestsAttempted: Int = 0,
    @SerialName("average_score") val averageScore: Double = 0.0,
    val accuracy: Double = 0.0,
    val correct: Int = 0,
    val incorrect: Int = 0,
    val skipped: Int = 0,
    @SerialName("total_time_seconds") val totalTimeSeconds: Int = 0,
    @SerialName("strongest_subject") val strongestSubject: SubjectPerformanceDto? = null,
    @SerialName("weakest_subject") val weakestSubject: SubjectPerformanceDto? = null
)
