// Stand-in for the Razorpay payment SDK (com.razorpay): the activity's result callback.
package com.razorpay

interface PaymentResultWithDataListener {
    fun onPaymentSuccess(razorpayPaymentId: String?, paymentData: PaymentData?)

    fun onPaymentError(code: Int, description: String?, paymentData: PaymentData?)
}
