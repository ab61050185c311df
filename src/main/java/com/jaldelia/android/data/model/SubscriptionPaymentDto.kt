/*
 * Serializable payment result holding a nested user plus payment, order, status and profile flags;
 * snake_case keys map via SerialName, and absent keys take the defaults.
 */
package com.jaldelia.android.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SubscriptionPaymentDto(
    val user: UserDto,
    @SerialName("profile_required") val profileRequired: Boolean = false,
    @SerialName("payment_id") val paymentId: String = "",
    @SerialName("order_id") val orderId: String = "",
    val status: String = ""
)
