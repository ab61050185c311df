/*
 * Serializable challenge record: the token maps to the challenge_token key, and options fall back
 * to an empty list when absent.
 */
package com.jaldelia.android.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class HumanVerificationChallengeDto(
    @SerialName("challenge_token") val challengeToken: String,
    val prompt: String,
    val options: List<Int> = emptyList(),
)
