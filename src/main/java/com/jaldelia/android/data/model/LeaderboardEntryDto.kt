/*
 * One leaderboard row decoded from JSON, with its snake_case keys mapped to properties by
 * SerialName.
 */
package com.jaldelia.android.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only rank and user_id must be present; any other missing key decodes to an empty string, zero or
 * false.
 */
@Serializable
data class LeaderboardEntryDto(
    val rank: Int,
    @SerialName("user_id") val userId: Int,
    @SerialName("student_name") val studentName: String = "",
    @SerialName("profile_picture") val profilePicture: String = "",
    val score: Int = 0,
    val badge: String = "",
    @SerialName("is_paid") val isPaid: Boolean = false,
    @SerialName("is_current_user") val isCurrentUser: Boolean = false,
)
