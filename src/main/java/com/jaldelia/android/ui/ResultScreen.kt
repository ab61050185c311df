package com.jaldelia.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.jaldelia.android.ui.viewmodel.AppUiState

/** The summary the server computed for the session, with "Practise again" (same chapter and level) and "Home". */
@Composable
internal fun ResultScreen(
    uiState: AppUiState,
    onStartNewSession: (Int, Int) -> Unit,
    onHome: () -> Unit,
) {
    val result = uiState.result
    if (result == null) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { if (uiState.loading) CircularProgressIndicator() }
        return
    }
    val summary = result.summary
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Text(result.session.chapterName.ifBlank { "Result" }, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.ExtraBold, color = Color(0xFF1E293B))
        Card(shape = RoundedCornerShape(24.dp), colors = CardDefaults.cardColors(containerColor = Color.White)) {
            Column(Modifier.fillMaxWidth().padding(18.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                listOf(
                    "Attempted" to "${summary.totalAttempted} of ${summary.totalQuestions}",
                    "Correct" to "${summary.correct}",
                    "Incorrect" to "${summary.incorrect}",
                    "Skipped" to "${summary.skipped}",
                    "Accuracy" to "${summary.accuracy}%",
                    "Score" to "${summary.score}",
                    "Time" to "${summary.totalTimeSeconds / 60}m ${summary.totalTimeSeconds % 60}s",
                ).forEach { (label, value) ->
                    // Merged, so a label and its value read as one line.
                    Row(Modifier.fillMaxWidth().semantics(mergeDescendants = true) {}, horizontalArrangement = Arrangement.SpaceBetween) {
                        Text(label, color = Color(0xFF667085))
                        Text(value, fontWeight = FontWeight.Bold, color = Color(0xFF101828))
                    }
                }
            }
        }
        if (summary.remark.isNotBlank()) {
            Text(summary.remark, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold, color = Color(0xFF1E293B))
        }
        Button(onClick = { onStartNewSession(result.session.chapterId, result.session.level) }, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(18.dp)) {
            Text("Practise again")
        }
        OutlinedButton(onClick = onHome, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(18.dp)) { Text("Home") }
    }
}
