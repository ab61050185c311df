/*
 * Shows AppUiState.leaderboard as ranked cards in a lazy column under a Rankings header. The
 * header's Refresh button calls onRefresh and is disabled while loading. Each card shows the rank,
 * name, an optional badge and the score. The learner's own entry, as marked by isCurrentUser, gets
 * a tinted card and a "You" label.
 */
package com.jaldelia.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.jaldelia.android.ui.viewmodel.AppUiState

/**
 * Stateless: entries and loading come from uiState, and the reload is left to the caller.
 */
@Composable
internal fun LeaderboardScreen(uiState: AppUiState, onRefresh: () -> Unit) {
    // Header, empty notice and entries share one LazyColumn, so the header scrolls away with the
    // list.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                Text("Rankings", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold, color = Color(0xFF1E293B))
                TextButton(onClick = onRefresh, enabled = !uiState.loading) { Text("Refresh") }
            }
        }
        // There is no loading check here, so the empty notice also shows during a first load,
        // before any entries arrive.
        if (uiState.leaderboard.isEmpty()) {
            item { Text("No leaderboard entries yet.", color = Color(0xFF667085)) }
        }
        // Keyed by userId, so one user listed twice would break the LazyColumn's unique-key rule.
        // Entries are drawn in list order.
        items(uiState.leaderboard, key = { it.userId }) { entry ->
            // The server marks the signed-in learner's own entry.
            Card(
                shape = RoundedCornerShape(20.dp),
                colors = CardDefaults.cardColors(containerColor = if (entry.isCurrentUser) Color(0xFFF5F3FF) else Color.White),
            ) {
                // Rank, a weighted middle column, and the score pinned to the end by that weight.
                Row(modifier = Modifier.fillMaxWidth().padding(16.dp), horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.CenterVertically) {
                    // The rank is printed from entry.rank, not from the position in the list.
                    Text("#${entry.rank}", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.ExtraBold, color = Color(0xFF101828))
                    Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        Text(entry.studentName, fontWeight = FontWeight.Bold, color = Color(0xFF101828))
                        // A blank badge is left out rather than drawn as an empty line.
                        if (entry.badge.isNotBlank()) Text(entry.badge, style = MaterialTheme.typography.bodySmall, color = Color(0xFF667085))
                        // Paired with the tinted card above: isCurrentUser drives both marks.
                        if (entry.isCurrentUser) Text("You", style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.Bold, color = Color(0xFF6D28D9))
                    }
                    // The score is shown as given, with a " pts" suffix, for example "120 pts".
                    Text("${entry.score} pts", fontWeight = FontWeight.Bold, color = Color(0xFF111827))
                }
            }
        }
    }
}
