// Stand-in for the Razorpay payment SDK (com.razorpay): the real checkout can't be had here.
package com.razorpay

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import org.json.JSONObject

/**
 * Opening a checkout answers unpaid (cancelled), as a learner closing the payment sheet would.
 * Only a test that sets [testOutcome] makes it report a payment, with the id and signature that
 * test gives.
 */
class Checkout {
    /** The real SDK sends the key to Razorpay; the stand-in has no one to send it to. */
    fun setKeyID(keyId: String) = Unit

    fun open(activity: Activity, options: JSONObject) {
        val listener = activity as PaymentResultWithDataListener
        val orderId = options.optString("order_id")
        val paid = testOutcome?.invoke(orderId)
        Handler(Looper.getMainLooper()).post {
            if (paid == null) {
                listener.onPaymentError(PAYMENT_CANCELED, "Payment was cancelled.", null)
            } else {
                listener.onPaymentSuccess(paid.first, PaymentData(orderId, paid.first, paid.second))
            }
        }
    }

    companion object {
        const val PAYMENT_CANCELED = 0

        /** Set by a test only: order id -> (payment id, signature), or null to stay unpaid. */
        var testOutcome: ((orderId: String) -> Pair<String, String>?)? = null

        /** The real SDK warms up its checkout here; the stand-in has nothing to load. */
        @JvmStatic
        fun preload(context: Context) = Unit
    }
}
