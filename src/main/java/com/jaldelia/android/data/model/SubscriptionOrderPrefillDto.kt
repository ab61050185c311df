/*
 * Serializable name, email and contact fields; missing keys decode to empty strings.
 */
package com.jaldelia.android.data.model

import kotlinx.serialization.Serializable

@Serializable
data class SubscriptionOrderPrefillDto(
    val name: String = "",
    val email: String = "",
    val contact: String = ""
)
