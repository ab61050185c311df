// Stand-in for the Razorpay payment SDK (com.razorpay): the real checkout can't be had here.
package com.razorpay

import android.content.Context

class Checkout {
    companion object {
        /** The real SDK warms up its checkout here; the stand-in has nothing to load. */
        @JvmStatic
        fun preload(context: Context) = Unit
    }
}
