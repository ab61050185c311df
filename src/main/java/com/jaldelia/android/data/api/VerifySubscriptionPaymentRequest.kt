/*
 * JSON body with three payment strings, sent under the keys razorpay_payment_id, razorpay_order_id
 * and razorpay_signature instead of their Kotlin names.
 */
package com.jaldelia.android.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class VerifySubscriptionPaymentRequest(
    @SerialName("razorpay_payment_id") val paymentId: String,
    @SerialName("razorpay_order_id") val orderId: String,
    @SerialName("razorpay_signature") val signature: String,
)
