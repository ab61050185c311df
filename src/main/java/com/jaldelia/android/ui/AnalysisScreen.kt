/*
 * Renders the learner's progress from AppUiState.analysis as one scrolling column. The column
 * holds a header row with a Refresh button, an Overview card, one card per subject and a Trend
 * card, and every card is framed by AnalysisCard. The screen only reads state. Fresh data comes
 * through onRefresh, and the button is disabled while state.loading is true. While analysis is
 * null, only the header and a placeholder line are drawn.
 */
package com.jaldelia.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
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
 * Stateless: the caller owns both the analysis data and the reload, so this composable just
 * redraws whenever the state it is given changes.
 */
@Composable
internal fun AnalysisScreen(state: AppUiState, onRefresh: () -> Unit) {
    val analysis = state.analysis
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            Text("Your progress", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold, color = Color(0xFF1E293B))
            TextButton(onClick = onRefresh, enabled = !state.loading) { Text("Refresh") }
        }
        // return@Column leaves only the Column's content lambda, so the header row and its Refresh
        // button stay on screen and every card below is skipped.
        if (analysis == null) {
            Text("No analysis yet.", color = Color(0xFF667085))
            return@Column
        }
        val overview = analysis.overview
        AnalysisCard("Overview") {
            Text("Tests attempted: ${overview.totalTestsAttempted}")
            Text("Average score: ${overview.averageScore}")
            Text("Accuracy: ${overview.accuracy}%")
            Text("Correct: ${overview.correct} · Incorrect: ${overview.incorrect} · Skipped: ${overview.skipped}")
            // Splits totalTimeSeconds into minutes and the seconds left over; for a whole-number
            // count such as 125 this reads "2 min 5 s".
            Text("Time: ${overview.totalTimeSeconds / 60} min ${overview.totalTimeSeconds % 60} s")
            // Both subject extremes are optional; a null one drops its line instead of showing an
            // empty label.
            overview.strongestSubject?.let { Text("Strongest subject: ${it.subjectLabel} (${it.accuracy}%)") }
            overview.weakestSubject?.let { Text("Weakest subject: ${it.subjectLabel} (${it.accuracy}%)") }
        }
        // One card per entry, in list order, titled with subjectLabel; an empty list adds no
        // cards.
        analysis.subjectPerformance.forEach { subject ->
            AnalysisCard(subject.subjectLabel) {
                Text("Attempted ${subject.attempted} · Correct ${subject.correct} · Incorrect ${subject.incorrect}")
                Text("Accuracy ${subject.accuracy}%")
            }
        }
        AnalysisCard("Trend") {
            // The Trend card is always drawn, so with no points it still appears, holding this
            // placeholder.
            if (analysis.trend.isEmpty()) Text("No trend yet.", color = Color(0xFF667085))
            // Each point is labelled by its label, or by its date when the label is blank.
            analysis.trend.forEach { point ->
                Text("${point.label.ifBlank { point.date }}: ${point.testsAttempted} tests, ${point.accuracy}% accuracy")
            }
        }
    }
}

/**
 * The shared frame for every card on this screen: a bold title above whatever content the caller
 * passes.
 */
@Composable
private fun AnalysisCard(title: String, content: @Composable () -> Unit) {
    Card(shape = RoundedCornerShape(20.dp)) {
        Column(modifier = Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold, color = Color(0xFF101828))
            content()
        }
    }
}
