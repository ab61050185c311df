/*
 * Serializable login body that sends a mobile number together with a challenge token and the
 * answer to it.
 */
package com.jaldelia.android.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * challengeAnswer is an Int, so it is encoded as a JSON number rather than a string.
 */
@Serializable
data class MobileLoginRequest(
    val mobile: String,
    @SerialName("challenge_token") val challengeToken: String,
    @SerialName("challenge_answer") val challengeAnswer: Int,
    @SerialName("device_name") val deviceName: String = "android-app",
)
