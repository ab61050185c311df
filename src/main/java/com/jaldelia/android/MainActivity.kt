/*
 * Hosts the Compose UI and receives Razorpay Checkout results, turning the SDK's success and error
 * callbacks into RazorpayPaymentEvent values. Every result goes to the function stored in the
 * companion's paymentEventListener, so code that opens a checkout must set it first; while it is
 * null, results are dropped.
 */
package com.jaldelia.android

import android.graphics.Color
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import com.jaldelia.android.ui.JaldeliaAndroidApp
import com.razorpay.Checkout
import com.razorpay.PaymentData
import com.razorpay.PaymentResultWithDataListener

class MainActivity : ComponentActivity(), PaymentResultWithDataListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Checkout.preload(applicationContext)
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.auto(Color.TRANSPARENT, Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.light(Color.WHITE, Color.WHITE),
        )
        setContent { JaldeliaAndroidApp() }
    }

    override fun onPaymentSuccess(razorpayPaymentId: String?, paymentData: PaymentData?) {
        val paymentId = razorpayPaymentId.orEmpty()
        val orderId = paymentData?.orderId.orEmpty()
        val signature = paymentData?.signature.orEmpty()
        // A Success is sent only when payment id, order id and signature are all non-blank; if any
        // one is missing, say the signature, an Error with code -1 is sent instead, so a Success
        // always carries all three.
        if (paymentId.isBlank() || orderId.isBlank() || signature.isBlank()) {
            paymentEventListener?.invoke(
                RazorpayPaymentEvent.Error(-1, "Payment completed but verification data is incomplete.")
            )
            return
        }
        paymentEventListener?.invoke(
            RazorpayPaymentEvent.Success(paymentId, orderId, signature)
        )
    }

    override fun onPaymentError(code: Int, description: String?, paymentData: PaymentData?) {
        paymentEventListener?.invoke(
            RazorpayPaymentEvent.Error(code, description ?: "Payment was cancelled.")
        )
    }

    companion object {
        /**
         * Held in the companion, so it is shared across the process; only one listener exists at a
         * time, and assigning a new one replaces the old.
         */
        var paymentEventListener: ((RazorpayPaymentEvent) -> Unit)? = null
    }
}
