/*
 * Serializable body that names a plan type and chosen subjects under snake_case JSON keys.
 */
package com.jaldelia.android.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Callers may omit the subjects, which default to an empty list.
 */
@Serializable
data class CreateSubscriptionOrderRequest(
    @SerialName("plan_type") val planType: String,
    @SerialName("selected_subjects") val selectedSubjects: List<String> = emptyList(),
)
