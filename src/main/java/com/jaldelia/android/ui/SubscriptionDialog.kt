package com.jaldelia.android.ui

import android.app.Activity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.jaldelia.android.MainActivity
import com.jaldelia.android.RazorpayPaymentEvent
import com.jaldelia.android.data.model.SubjectDto
import com.jaldelia.android.data.model.SubscriptionPlanDto
import com.jaldelia.android.ui.viewmodel.AppUiState
import com.jaldelia.android.ui.viewmodel.AppViewModel
import com.razorpay.Checkout
import org.json.JSONObject

@Composable
fun SubscriptionPlansDialog(state: AppUiState, onDismiss: () -> Unit, onPurchase: (String, List<String>) -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text("Close") } },
        title = { Text("Choose your plan", fontWeight = FontWeight.Bold) },
        text = {
            Column(modifier = Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(14.dp)) {
                if (state.subscriptionPlans.isEmpty()) {
                    Text(if (state.billingLoading) "Loading plans..." else "No plans available.", color = Color(0xFF667085))
                }
                state.subscriptionPlans.forEach { plan ->
                    Card(shape = RoundedCornerShape(24.dp)) {
                        with(SubscriptionPlanCardContent(plan, remember(plan.type) { mutableStateOf("") }, onPurchase, state)) { invoke() }
                    }
                }
            }
        },
    )
}

@Composable
fun PlanBadgeContent(plan: SubscriptionPlanDto) {
    Text(
        "Save ₹${plan.discountAmount}",
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
        color = if (plan.type == "combo") Color(0xFF6D28D9) else Color(0xFFC2410C),
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.labelMedium,
    )
}

@Composable
fun PlanFeaturesContent(plan: SubscriptionPlanDto) {
    plan.unlockedSubjects.forEach { AssistChip(onClick = {}, label = { Text("Unlocks $it") }) }
    plan.bonusSubjects.forEach { AssistChip(onClick = {}, label = { Text("Bonus $it") }) }
    if (plan.discountAmount > 0) AssistChip(onClick = {}, label = { Text("₹${plan.discountAmount} off") })
}

/** Shows each subject's label and stores its key. */
@Composable
fun SubjectChoicesContent(selectedSingleSubject: MutableState<String>, subjects: List<SubjectDto>) {
    subjects.forEach { subject ->
        FilterChip(
            selected = selectedSingleSubject.value == subject.key,
            onClick = { selectedSingleSubject.value = subject.key },
            label = { Text(subject.label) },
        )
    }
}

@Composable
fun PurchaseButtonLabel(uiState: AppUiState, plan: SubscriptionPlanDto) {
    if (uiState.billingLoading) {
        CircularProgressIndicator(modifier = Modifier.size(20.dp), color = Color.White, strokeWidth = 2.dp)
    } else {
        Text(plan.cta, fontWeight = FontWeight.Bold)
    }
}

/**
 * Opens the checkout for a pending order and turns its outcome into view-model calls. Nothing is
 * unlocked here: only the server's verification of the payment does that.
 */
@Composable
fun SubscriptionCheckoutEffect(
    state: AppUiState,
    viewModel: AppViewModel,
    showSubscriptionDialog: MutableState<Boolean>,
    closeSubscriptionDialogOnSuccess: MutableState<Boolean>,
) {
    val activity = LocalContext.current as Activity
    val order = state.pendingSubscriptionOrder
    LaunchedEffect(order) {
        if (order == null) return@LaunchedEffect
        val prefill = JSONObject()
            .put("name", order.prefill.name)
            .put("email", order.prefill.email)
            .put("contact", order.prefill.contact)
        val options = JSONObject()
            .put("order_id", order.orderId)
            .put("amount", order.amount)
            .put("currency", order.currency)
            .put("name", order.name)
            .put("description", order.description)
            .put("prefill", prefill)
        Checkout().apply { setKeyID(order.keyId) }.open(activity, options)
    }
    DisposableEffect(viewModel) {
        MainActivity.paymentEventListener = { event ->
            when (event) {
                is RazorpayPaymentEvent.Success -> {
                    closeSubscriptionDialogOnSuccess.value = true
                    viewModel.verifySubscriptionPayment(event.paymentId, event.orderId, event.signature)
                }
                is RazorpayPaymentEvent.Error -> {
                    viewModel.clearPendingSubscriptionOrder()
                    viewModel.showMessage(event.description)
                }
            }
        }
        onDispose { MainActivity.paymentEventListener = null }
    }
    // A payment the server verified comes back as the user's new payment id: only then does the
    // dialog close.
    LaunchedEffect(state.user?.paymentId) {
        if (closeSubscriptionDialogOnSuccess.value) showSubscriptionDialog.value = false
    }
}
