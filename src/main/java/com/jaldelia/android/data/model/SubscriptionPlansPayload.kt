/*
 * Serializable plans payload: the "key_id" value and user are required, while currency defaults to
 * INR and plans default to an empty list.
 */
package com.jaldelia.android.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SubscriptionPlansPayload(
    @SerialName("key_id") val keyId: String,
    val currency: String = "INR",
    val plans: List<SubscriptionPlanDto> = emptyList(),
    val user: UserDto,
)
