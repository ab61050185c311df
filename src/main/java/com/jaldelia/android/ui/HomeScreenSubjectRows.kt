/*
 * Lays out subject rows that the caller has already grouped, and sends each tap back through
 * onOpenSubject with the tapped subject. Content is an extension on LazyItemScope, so it can only
 * be called inside a lazy list item block.
 */
package com.jaldelia.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.jaldelia.android.data.model.SubjectDto

/**
 * Home screen "Subjects" lazy item: a header followed by subject cards laid out in rows.
 * A row holding a single card is padded with a spacer so the card keeps half the width.
 */
class HomeScreenSubjectRows(
    private val subjectRows: List<List<SubjectDto>>,
    private val onOpenSubject: (SubjectDto) -> Unit,
) {

    @Composable
    fun LazyItemScope.Content() {
        // The outer 16dp spacing separates the header block from the grid of rows.
        Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(
                    text = "Subjects",
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                    color = Color(0xFF1E293B),
                )
                Text(
                    text = "Pick a subject to continue your preparation",
                    style = MaterialTheme.typography.bodySmall,
                    color = Color(0xFF98A2B3),
                )
            }

            Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
                // Rows appear in list order. An empty subjectRows shows only the header.
                subjectRows.forEach { rowSubjects ->
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(16.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // Every card has weight 1f, so the cards in a row share its width equally.
                        // With two cards on a 360dp row, each gets (360 − 16) / 2 = 172dp.
                        rowSubjects.forEach { subject ->
                            val subjectClickHandler = remember(onOpenSubject, subject) { { onOpenSubject(subject) } }
                            ExactSubjectCard(
                                modifier = Modifier.weight(1f),
                                subject = subject,
                                onClick = subjectClickHandler,
                            )
                        }
                        // With one card, a spacer of equal weight fills the other share, so the
                        // card stays at 172dp on a 360dp row. Rows with more cards get no padding.
                        if (rowSubjects.size == 1) {
                            Spacer(modifier = Modifier.weight(1f))
                        }
                    }
                }
            }
        }
    }
}
