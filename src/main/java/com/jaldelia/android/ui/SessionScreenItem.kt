package com.jaldelia.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScopeInstance
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.RowScopeInstance
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.maybeCachedBoxMeasurePolicy
import androidx.compose.foundation.layout.rowMeasurePolicy
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.Updater
import androidx.compose.runtime.currentCompositeKeyHash
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.invalidApplier
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.materializeModifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.jaldelia.android.data.model.QuestionDto
import com.jaldelia.android.ui.theme.indigo

/**
 * Item content for one question row in a lazy list. The outer row puts a number badge at the start
 * and a bookmark button at the end, and reads currentIndex and question on each pass.
 */
internal class SessionScreenItem(
    private val onBookmark: (Int, Boolean) -> Unit,
    private val question: QuestionDto,
    private val currentIndex: MutableIntState,
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(itemScope: LazyItemScope, composer: Composer, changed: Int) {
        sourceInformation(composer, "C3235@153976L2206:JaldeliaRoot.kt#2c6xn4")
        // The body is skipped only when the masked flags equal 16 (inputs reported unchanged, no
        // forced run) and the composer allows skipping. Otherwise it rebuilds the whole row.
        if (((changed and 17) != 16) || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    1876026163,
                    changed,
                    -1,
                    "com.jaldelia.android.ui.SessionScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (JaldeliaRoot.kt:3235)"
                )
            }
            val modifier = Modifier.fillMaxWidth()
            val horizontalArrangement = Arrangement.SpaceBetween
            val verticalAlignment = Alignment.CenterVertically
            // Locals are captured by the click lambda below, so that lambda holds these values
            // rather than this instance.
            val onBookmark = this.onBookmark
            val question = this.question
            val currentIndex = this.currentIndex
            sourceInformationMarkerStart(composer, 693286680, "CC(Row)P(2,1,3)99@5018L58,100@5081L130:Row.kt#2w3rfo")
            val rowMeasurePolicy = rowMeasurePolicy(horizontalArrangement, verticalAlignment)
            sourceInformationMarkerStart(composer, -1323940314, "CC(Layout)P(!1,2)79@3208L23,82@3359L411:Layout.kt#80mrfh")
            // The key hash is read before the node starts, so it reflects this row's position in
            // the composition.
            val compositeKeyHashCode = currentCompositeKeyHash
            val currentCompositionLocalMap = composer.currentCompositionLocalMap
            val materializedModifier = composer.materializeModifier(modifier)
            val constructor = ComposeUiNode.Companion.Constructor
            sourceInformationMarkerStart(composer, -692256719, "CC(ReusableComposeNode)P(1,2)376@14062L9:Composables.kt#9igjgp")
            // Every node here is a ComposeUiNode, so any other applier type aborts through
            // invalidApplier.
            if (composer.applier !is Applier<*>) {
                invalidApplier()
            }
            composer.startReusableNode()
            // A node is created only on first insertion. On later passes the existing node at this
            // slot is reused and only changed values are pushed.
            if (composer.inserting) {
                composer.createNode(constructor)
            } else {
                composer.useNode()
            }
            val updater = Updater<ComposeUiNode>(composer)
            // Each updater.set writes to the node only when it is new or the value differs from
            // the last one written.
            updater.set(rowMeasurePolicy, ComposeUiNode.Companion.SetMeasurePolicy)
            updater.set(currentCompositionLocalMap, ComposeUiNode.Companion.SetResolvedCompositionLocals)
            val setCompositeKeyHash = ComposeUiNode.Companion.SetCompositeKeyHash
            // Re-apply the composite key hash only when the node is new or the hash changed
            if (composer.inserting || (composer.rememberedValue() != compositeKeyHashCode)) {
                composer.updateRememberedValue(compositeKeyHashCode)
                composer.apply(compositeKeyHashCode, setCompositeKeyHash)
            }
            updater.set(materializedModifier, ComposeUiNode.Companion.SetModifier)
            sourceInformationMarkerStart(composer, -407840262, "C101@5126L9:Row.kt#2w3rfo")
            val rowScopeInstance = RowScopeInstance
            sourceInformationMarkerStart(
                composer,
                1424486520,
                "C3240@154254L721,3252@155065L48,3254@155238L284,3259@155655L501,3251@155004L1152:JaldeliaRoot.kt#2c6xn4"
            )
            // This inner row holds only the badge, so the 12.dp spacing applies only if more
            // children are added to it.
            val horizontalArrangement2 = Arrangement.spacedBy(12.dp)
            val verticalAlignment2 = Alignment.CenterVertically
            sourceInformationMarkerStart(composer, 693286680, "CC(Row)P(2,1,3)99@5018L58,100@5081L130:Row.kt#2w3rfo")
            val modifier2 = Modifier
            val rowMeasurePolicy2 = rowMeasurePolicy(horizontalArrangement2, verticalAlignment2)
            sourceInformationMarkerStart(composer, -1323940314, "CC(Layout)P(!1,2)79@3208L23,82@3359L411:Layout.kt#80mrfh")
            val compositeKeyHashCode2 = currentCompositeKeyHash
            val currentCompositionLocalMap2 = composer.currentCompositionLocalMap
            val materializedModifier2 = composer.materializeModifier(modifier2)
            val constructor2 = ComposeUiNode.Companion.Constructor
            sourceInformationMarkerStart(composer, -692256719, "CC(ReusableComposeNode)P(1,2)376@14062L9:Composables.kt#9igjgp")
            if (composer.applier !is Applier<*>) {
                invalidApplier()
            }
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(constructor2)
            } else {
                composer.useNode()
            }
            val updater2 = Updater<ComposeUiNode>(composer)
            updater2.set(rowMeasurePolicy2, ComposeUiNode.Companion.SetMeasurePolicy)
            updater2.set(currentCompositionLocalMap2, ComposeUiNode.Companion.SetResolvedCompositionLocals)
            val setCompositeKeyHash2 = ComposeUiNode.Companion.SetCompositeKeyHash
            if (composer.inserting || (composer.rememberedValue() != compositeKeyHashCode2)) {
                composer.updateRememberedValue(compositeKeyHashCode2)
                composer.apply(compositeKeyHashCode2, setCompositeKeyHash2)
            }
            updater2.set(materializedModifier2, ComposeUiNode.Companion.SetModifier)
            sourceInformationMarkerStart(composer, -407840262, "C101@5126L9:Row.kt#2w3rfo")
            val rowScopeInstance2 = RowScopeInstance
            sourceInformationMarkerStart(composer, -1472550657, "C3241@154393L552:JaldeliaRoot.kt#2c6xn4")
            // Round badge showing the 1-based question number
            val modifier3 =
                Modifier
                    .size(46.dp)
                    .clip(CircleShape)
                    .background(Color(4285231744L))
            val contentAlignment = Alignment.Companion.Center
            sourceInformationMarkerStart(composer, 733328855, "CC(Box)P(2,1,3)72@3384L130:Box.kt#2w3rfo")
            val maybeCachedBoxMeasurePolicy =
                maybeCachedBoxMeasurePolicy(contentAlignment, propagateMinConstraints = false)
            sourceInformationMarkerStart(composer, -1323940314, "CC(Layout)P(!1,2)79@3208L23,82@3359L411:Layout.kt#80mrfh")
            val compositeKeyHashCode3 = currentCompositeKeyHash
            val currentCompositionLocalMap3 = composer.currentCompositionLocalMap
            val materializedModifier3 = composer.materializeModifier(modifier3)
            val constructor3 = ComposeUiNode.Companion.Constructor
            sourceInformationMarkerStart(composer, -692256719, "CC(ReusableComposeNode)P(1,2)376@14062L9:Composables.kt#9igjgp")
            if (composer.applier !is Applier<*>) {
                invalidApplier()
            }
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(constructor3)
            } else {
                composer.useNode()
            }
            val updater3 = Updater<ComposeUiNode>(composer)
            updater3.set(maybeCachedBoxMeasurePolicy, ComposeUiNode.Companion.SetMeasurePolicy)
            updater3.set(currentCompositionLocalMap3, ComposeUiNode.Companion.SetResolvedCompositionLocals)
            val setCompositeKeyHash3 = ComposeUiNode.Companion.SetCompositeKeyHash
            if (composer.inserting || (composer.rememberedValue() != compositeKeyHashCode3)) {
                composer.updateRememberedValue(compositeKeyHashCode3)
                composer.apply(compositeKeyHashCode3, setCompositeKeyHash3)
            }
            updater3.set(materializedModifier3, ComposeUiNode.Companion.SetModifier)
            sourceInformationMarkerStart(composer, -2146769399, "C73@3429L9:Box.kt#2w3rfo")
            val boxScopeInstance = BoxScopeInstance
            sourceInformationMarkerStart(
                composer,
                777883911,
                "C3248@154888L10,3248@154782L129:JaldeliaRoot.kt#2c6xn4"
            )
            // currentIndex is 0-based, so index 0 shows "1". Reading intValue here makes this
            // scope recompose when the index changes.
            Text(
                text = (currentIndex.intValue + 1).toString(),
                color = Color.Companion.White,
                fontWeight = FontWeight.Companion.ExtraBold,
                style = MaterialTheme.typography.titleMedium,
            )
            sourceInformationMarkerEnd(composer)
            sourceInformationMarkerEnd(composer)
            // Nodes close in reverse order of their starts. This ends the badge box, 189 ends the
            // inner row and 226 ends the outer row. Each sourceInformationMarkerEnd pairs with a
            // start in the same nesting order.
            composer.endNode()
            sourceInformationMarkerEnd(composer)
            sourceInformationMarkerEnd(composer)
            sourceInformationMarkerEnd(composer)
            sourceInformationMarkerEnd(composer)
            sourceInformationMarkerEnd(composer)
            composer.endNode()
            sourceInformationMarkerEnd(composer)
            sourceInformationMarkerEnd(composer)
            sourceInformationMarkerEnd(composer)
            composer.startReplaceGroup(1154353933)
            sourceInformation(composer, "CC(remember):JaldeliaRoot.kt#9igjgp")
            // `or` is used instead of `||` so both changed checks always run. Each one reads and
            // updates its own slot, and short-circuiting would shift later slot positions.
            val invalid = composer.changed(onBookmark) or composer.changedInstance(question)
            val nextSlot = composer.rememberedValue()
            val remembered: Any?
            if (invalid || (nextSlot == Composer.Companion.Empty)) {
                // The callback receives the question id and its bookmarked flag as it is now, not
                // the negated value.
                val lambda = { onBookmark(question.id, question.bookmarked) }
                composer.updateRememberedValue(lambda)
                remembered = lambda
            } else {
                remembered = nextSlot
            }
            // This group's key guarantees the slot read here holds the lambda stored above.
            val onBookmarkClick = remembered as () -> Unit
            composer.endReplaceGroup()
            FilledTonalButton(
                onClick = onBookmarkClick,
                shape = RoundedCornerShape(14.dp),
                colors = ButtonDefaults.filledTonalButtonColors(
                    containerColor = Color(
                        if (question.bookmarked) {
                            4293782014L
                        } else {
                            4294178038L
                        }
                    ),
                    contentColor = if (question.bookmarked) indigo else Color(4281549141L),
                ),
                contentPadding = PaddingValues(horizontal = 14.dp, vertical = 10.dp),
                content = rememberComposableLambda(-1549440835, true, SessionBookmarkContent(question))
                    as @Composable RowScope.() -> Unit,
            )
            sourceInformationMarkerEnd(composer)
            sourceInformationMarkerEnd(composer)
            composer.endNode()
            sourceInformationMarkerEnd(composer)
            sourceInformationMarkerEnd(composer)
            sourceInformationMarkerEnd(composer)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // When skipped, the previous output of this group is kept unchanged.
            composer.skipToGroupEnd()
        }
    }
}
