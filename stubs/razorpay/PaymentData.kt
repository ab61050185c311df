// Stand-in for the Razorpay payment SDK (com.razorpay): what a checkout hands back.
package com.razorpay

class PaymentData(
    var orderId: String? = null,
    var paymentId: String? = null,
    var signature: String? = null,
)
