/*
 * Renders one subscription plan as a card: title, description and a type-tinted badge, then the
 * price beside the original price, wrapped feature chips, an optional subject picker and a
 * full-width purchase button. Plan fields drive what is shown. The selected subject lives in a
 * MutableState owned by the caller, which the picker and the purchase button both read. Pressing
 * the button passes the plan type and a subject list to onPurchase.
 */
package com.jaldelia.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.jaldelia.android.data.model.SubscriptionPlanDto
import com.jaldelia.android.ui.viewmodel.AppUiState

/**
 * Holds the inputs for one card; nothing is drawn until invoke runs, and the selection state
 * outlives this object because the caller owns it.
 */
internal class SubscriptionPlanCardContent(
    private val plan: SubscriptionPlanDto,
    private val selectedSingleSubject: MutableState<String>,
    private val onPurchase: (String, List<String>) -> Unit,
    private val uiState: AppUiState
) {
    /**
     * As a member extension on ColumnScope, this needs both a card instance and a ColumnScope
     * receiver, for example card() written inside a Column's content lambda.
     */
    @OptIn(ExperimentalLayoutApi::class)
    @Composable
    operator fun ColumnScope.invoke() {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // weight(1f) gives the text column all width the badge does not need, so long
                // titles wrap instead of pushing the badge off the right edge.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        plan.title,
                        color = Color(0xFF101828),
                        fontWeight = FontWeight.ExtraBold,
                        style = MaterialTheme.typography.titleLarge
                    )
                    Text(
                        plan.description,
                        color = Color(0xFF667085),
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
                // A 999.dp radius is clamped to half the height, giving a pill; "combo" gets the
                // violet tint and every other type, unknown ones included, gets orange.
                Surface(
                    shape = RoundedCornerShape(999.dp),
                    color = if (plan.type == "combo") Color(0xFFF5F3FF) else Color(0xFFFFF7ED)
                ) {
                    PlanBadgeContent(plan)
                }
            }

            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Bottom
            ) {
                // Both prices are interpolated as-is with a rupee prefix and no number formatting,
                // so a price of 499 shows "₹499".
                Text(
                    "₹${plan.price}",
                    color = Color(0xFF111827),
                    fontWeight = FontWeight.ExtraBold,
                    style = MaterialTheme.typography.headlineMedium
                )
                Text(
                    "₹${plan.originalPrice}",
                    color = Color(0xFF98A2B3),
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.titleMedium
                )
            }

            // FlowRow moves feature chips onto a new line when they no longer fit, with 8.dp gaps
            // in both directions.
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                PlanFeaturesContent(plan)
            }

            // The picker receives the same MutableState the button reads below, so a change to it
            // recomposes the button's enabled check.
            if (plan.requiresSubjectSelection) {
                Text("Choose your subject", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    SubjectChoicesContent(selectedSingleSubject, uiState.subjects)
                }
            }

            // The button stays disabled while billing is loading, and for subject-selection plans
            // until a non-blank subject is chosen.
            Button(
                onClick = {
                    // Single-subject plans send only the chosen subject, if any
                    val subjects = if (plan.requiresSubjectSelection) {
                        // A blank selection yields an empty list; a selection of "Physics" yields
                        // listOf("Physics").
                        listOf(selectedSingleSubject.value).filter { it.isNotBlank() }
                    } else {
                        // Plans without a picker ignore the shared selection and send the plan's
                        // own subject list unchanged.
                        plan.selectedSubjects
                    }
                    onPurchase(plan.type, subjects)
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !uiState.billingLoading && (!plan.requiresSubjectSelection || selectedSingleSubject.value.isNotBlank()),
                shape = RoundedCornerShape(18.dp),
                contentPadding = PaddingValues(horizontal = 0.dp, vertical = 15.dp)
            ) {
                // The label is built from both the UI state and the plan.
                PurchaseButtonLabel(uiState, plan)
            }
        }
    }
}
