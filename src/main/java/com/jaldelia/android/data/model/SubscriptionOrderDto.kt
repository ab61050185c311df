/*
 * Describes a subscription payment order that kotlinx.serialization reads and writes, mapping the
 * snake_case JSON keys onto Kotlin properties.
 */
package com.jaldelia.android.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only orderId, amount, keyId and planType lack defaults, so decoding fails if any is missing;
 * every other absent key takes its default.
 */
@Serializable
data class SubscriptionOrderDto(
    @SerialName("order_id") val orderId: String,
    val amount: Int,
    val currency: String = "INR",
    @SerialName("key_id") val keyId: String,
    @SerialName("plan_type") val planType: String,
    @SerialName("selected_subjects") val selectedSubjects: List<String> = emptyList(),
    @SerialName("subjects_unlocked") val subjectsUnlocked: List<String> = emptyList(),
    val name: String = "Jaldelia",
    val description: String = "",
    val prefill: SubscriptionOrderPrefillDto = SubscriptionOrderPrefillDto(),
)
