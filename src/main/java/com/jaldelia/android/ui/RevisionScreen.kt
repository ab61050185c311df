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
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.jaldelia.android.ui.viewmodel.AppUiState

/** The mentor message and the revision sections; an available section starts a weak-area session. */
@Composable
internal fun RevisionScreen(
    uiState: AppUiState,
    onLoadRevisionOverview: () -> Unit,
    onStartWeakSession: (Int, Int) -> Unit,
) {
    val revision = uiState.revision
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                Text("Revision", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.ExtraBold, color = Color(0xFF1E293B))
                OutlinedButton(onClick = onLoadRevisionOverview, enabled = !uiState.loading) { Text("Refresh") }
            }
        }
        if (revision != null && revision.mentorMessage.isNotBlank()) {
            item {
                Card(shape = RoundedCornerShape(22.dp), colors = CardDefaults.cardColors(containerColor = Color(0xFFEDE9FE))) {
                    Text(revision.mentorMessage, modifier = Modifier.padding(18.dp), color = Color(0xFF1E293B))
                }
            }
        }
        items(revision?.sections.orEmpty(), key = { it.key }) { section ->
            Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(22.dp), colors = CardDefaults.cardColors(containerColor = Color.White)) {
                Column(Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text(section.title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold, color = Color(0xFF1E293B))
                    if (section.description.isNotBlank()) Text(section.description, color = Color(0xFF667085))
                    Text(
                        "${section.subjectLabel} · ${section.chapterName} · ${section.dueQuestions} questions due",
                        style = MaterialTheme.typography.bodySmall,
                        color = Color(0xFF98A2B3),
                    )
                    Button(onClick = { onStartWeakSession(section.chapterId, section.level) }, enabled = section.available, shape = RoundedCornerShape(16.dp)) {
                        Text(if (section.available) "Start revision" else "Nothing to revise yet")
                    }
                }
            }
        }
    }
}
