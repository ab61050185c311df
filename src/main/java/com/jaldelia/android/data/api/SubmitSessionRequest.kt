/*
 * Serializable submission body with string-keyed answers and integer question times; sessionId and
 * questionTimes serialize as snake_case keys.
 */
package com.jaldelia.android.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SubmitSessionRequest(
    @SerialName("session_id") val sessionId: Int,
    val answers: Map<String, String>,
    @SerialName("question_times") val questionTimes: Map<String, Int>,
)
