package com.jaldelia.android

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.jaldelia.stub.api.hmacHex
import com.razorpay.Checkout
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test

/** J13 for an unpaid learner: the checkout stand-in answers unpaid unless a test sets it to pay. */
class SubscriptionTest : AppTest("9000000012") {
    /**
     * Runs after each test, so a paying outcome set by one test does not carry into the next.
     */
    @After
    fun unpaid() {
        Checkout.testOutcome = null
    }

    /**
     * The combo plan's title appears only once the plans have loaded, so later taps can find the
     * plan buttons.
     */
    private fun openPlans() {
        click("Subscription")
        waitForText("Science + Maths Combo")
    }

    /**
     * Fails at assertIsEnabled if the button is still disabled, as the single plan's is before a
     * subject is chosen.
     */
    private fun buy(cta: String) = compose.onNodeWithText(cta).performScrollTo().assertIsEnabled().performClick()

    private fun lockedGroups(subject: String) = runBlocking { api.repository().chapters("english", subject) }.chapters.count { it.locked }

    @Test
    fun unpaidCheckoutUnlocksNothingUntilAVerifiedPayment() {
        openPlans()
        // The single plan's button stays disabled until a subject is picked in the dialog below.
        compose.onNodeWithText("Choose a subject").performScrollTo().assertIsNotEnabled()
        compose.onNode(hasText("Science") and hasAnyAncestor(isDialog())).performScrollTo().performClick()
        buy("Choose a subject")
        waitForText("Payment was cancelled.")
        // A cancelled checkout leaves no pending order behind.
        assertNull(state.pendingSubscriptionOrder)
        assertEquals(1, lockedGroups("science"))

        Checkout.testOutcome = { orderId -> "pay_test1" to hmacHex("test-secret", "$orderId|pay_test1") }
        buy("Choose a subject")
        waitForText("Subscription activated successfully.")
        // Waits for the plan dialog to close before reading state.
        compose.waitUntil(10_000) { compose.onAllNodes(isDialog()).fetchSemanticsNodes().isEmpty() }
        compose.waitUntil(10_000) { state.subjects.single { it.key == "science" }.unlocked }
        // A single plan bought for Science leaves Maths locked.
        assertFalse(state.subjects.single { it.key == "math" }.unlocked)
        assertEquals(0, lockedGroups("science"))
    }

    @Test
    fun incompleteOrForgedPaymentsAreRefused() {
        openPlans()
        // MainActivity passes on a success only with payment id, order id and signature.
        Checkout.testOutcome = { "pay_test2" to "" }
        buy("Get the combo")
        waitForText("Payment completed but verification data is incomplete.")
        Checkout.testOutcome = { "pay_test2" to hmacHex("wrong-secret", "$it|pay_test2") }
        buy("Get the combo")
        waitForText("Payment verification failed.", substring = true)
        assertNull(state.pendingSubscriptionOrder)
        assertFalse(state.user!!.isPaid)
        waitForText("Science + Maths Combo")
    }
}
