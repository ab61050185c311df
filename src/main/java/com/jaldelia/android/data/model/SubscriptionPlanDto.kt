/*
 * Holds one subscription plan decoded from JSON by kotlinx.serialization, with snake_case keys
 * mapped to Kotlin properties.
 */
package com.jaldelia.android.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Subject lists default to empty and the selection flag to false, so JSON without those keys still
 * decodes; the other properties have no default and must be present.
 */
@Serializable
data class SubscriptionPlanDto(
    val type: String,
    val title: String,
    val price: Int,
    @SerialName("original_price") val originalPrice: Int,
    @SerialName("discount_amount") val discountAmount: Int,
    val description: String,
    val cta: String,
    @SerialName("selected_subjects") val selectedSubjects: List<String> = emptyList(),
    @SerialName("unlocked_subjects") val unlockedSubjects: List<String> = emptyList(),
    @SerialName("bonus_subjects") val bonusSubjects: List<String> = emptyList(),
    @SerialName("requires_subject_selection") val requiresSubjectSelection: Boolean = false,
)
