/*
 * Draws the header row for one question in a lazy list, with a round badge on the left showing the
 * question number and a bookmark button on the right. The number comes from the shared
 * currentIndex state rather than from the question, and the button reports the question's id and
 * bookmark flag through the onBookmark callback.
 */
package com.jaldelia.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.jaldelia.android.data.model.QuestionDto
import com.jaldelia.android.ui.theme.indigo

internal class SessionScreenItem(
    private val onBookmark: (Int, Boolean) -> Unit,
    private val question: QuestionDto,
    private val currentIndex: MutableIntState,
) {
    /**
     * As an operator, invoke lets a caller render the item with SessionScreenItem(...)(scope)
     * inside a lazy list item.
     */
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // SpaceBetween pushes the badge group to the start and the bookmark button to the end of
        // the full-width row.
        Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.CenterVertically) {
            Row(Modifier, Arrangement.spacedBy(12.dp), Alignment.CenterVertically) {
                // Round badge showing the 1-based question number
                Box(
                    Modifier
                        .size(46.dp)
                        .clip(CircleShape)
                        .background(Color(0xFF6B7280)),
                    Alignment.Center,
                ) {
                    // Reading currentIndex.intValue during composition makes the badge recompose
                    // when the shared index changes. For example, index 0 shows "1".
                    Text(
                        text = (currentIndex.intValue + 1).toString(),
                        color = Color.White,
                        fontWeight = FontWeight.ExtraBold,
                        style = MaterialTheme.typography.titleMedium,
                    )
                }
            }
            // The click lambda is remembered per onBookmark and question pair. It passes the
            // current flag rather than a toggled one, so for id 7 not yet bookmarked a click calls
            // onBookmark(7, false).
            val onBookmarkClick = remember(onBookmark, question) { { onBookmark(question.id, question.bookmarked) } }
            // Container and content colors switch on question.bookmarked. The button body is drawn
            // by SessionBookmarkContent, invoked with the button's RowScope.
            FilledTonalButton(
                onClick = onBookmarkClick,
                shape = RoundedCornerShape(14.dp),
                colors = ButtonDefaults.filledTonalButtonColors(
                    containerColor = if (question.bookmarked) Color(0xFFEDE9FE) else Color(0xFFF3F4F6),
                    contentColor = if (question.bookmarked) indigo else Color(0xFF334155),
                ),
                contentPadding = PaddingValues(horizontal = 14.dp, vertical = 10.dp),
                content = { SessionBookmarkContent(question)(this) },
            )
        }
    }
}
