/*
 * Decoded leaderboard response holding its rows and the raw generated_at string, both empty when
 * absent.
 */
package com.jaldelia.android.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LeaderboardPayload(
    val leaders: List<LeaderboardEntryDto> = emptyList(),
    @SerialName("generated_at") val generatedAt: String = "",
)
