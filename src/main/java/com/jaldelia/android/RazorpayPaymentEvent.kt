/*
 * Models the two outcomes MainActivity reports from Razorpay Checkout: the payment's ids and
 * signature, or an error code and message.
 */
package com.jaldelia.android

sealed interface RazorpayPaymentEvent {
    data class Success(
        val paymentId: String,
        val orderId: String,
        val signature: String,
    ) : RazorpayPaymentEvent

    data class Error(
        val code: Int,
        val description: String,
    ) : RazorpayPaymentEvent
}
