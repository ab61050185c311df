/*
 * Holds one student's decoded analysis: an overview, per-subject performance and trend points.
 */
package com.jaldelia.android.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent subject_performance or trend keys decode to empty lists.
 */
@Serializable
data class AnalysisPayload(
    val student: UserDto,
    val overview: AnalysisOverviewDto,
    @SerialName("subject_performance") val subjectPerformance: List<SubjectPerformanceDto> = emptyList(),
    val trend: List<TrendPointDto> = emptyList()
)
