/*
 * Shows the chosen subject's chapter groups from AppUiState.chapters as PracticeCards in a lazy
 * column. Above them is a header with the subject label and a Revision button. Taps go straight
 * out through onOpenChapter or onOpenRevision, and the screen keeps no state of its own.
 * PracticeCard is also used by FoldersScreen, so any change to its look affects both lists.
 */
package com.jaldelia.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.jaldelia.android.data.model.ChapterDto
import com.jaldelia.android.ui.viewmodel.AppUiState

/** The subject's chapter groups; a locked one still opens, so the server answers for it. */
@Composable
internal fun ChaptersScreen(
    state: AppUiState,
    onOpenChapter: (ChapterDto) -> Unit,
    onOpenRevision: () -> Unit,
) {
    // The header, an optional spinner and the chapter cards all live in one LazyColumn, so they
    // scroll together.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                // Header title is state.selectedSubjectLabel as given; the Revision button works
                // whether or not any chapters have loaded.
                Text(state.selectedSubjectLabel, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.ExtraBold, color = Color(0xFF1E293B))
                FilledTonalButton(onClick = onOpenRevision, shape = RoundedCornerShape(14.dp)) { Text("Revision") }
            }
        }
        // The spinner shows only while loading with nothing to show yet. A reload over chapters
        // already on screen keeps the list and shows no spinner.
        if (state.loading && state.chapters.isEmpty()) {
            item { Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) { CircularProgressIndicator() } }
        }
        // Keyed by groupKey, which must be unique within the list, since LazyColumn rejects
        // duplicate keys. The detail line reads, for example, "3 folders · 120 questions". The
        // whole ChapterDto is passed to onOpenChapter.
        items(state.chapters, key = { it.groupKey }) { chapter ->
            PracticeCard(
                title = chapter.title,
                detail = "${chapter.variantCount} folders · ${chapter.totalQuestions} questions",
                locked = chapter.locked,
                onClick = { onOpenChapter(chapter) },
            )
        }
    }
}

/** A rounded row card: title and detail, with a lock at the end when locked. */
@Composable
internal fun PracticeCard(title: String, detail: String, locked: Boolean, onClick: () -> Unit) {
    // The card is clickable whether or not it is locked. locked only greys the background and adds
    // the lock icon, so the callee decides what a locked tap does.
    Card(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(22.dp),
        colors = CardDefaults.cardColors(containerColor = if (locked) Color(0xFFF2F4F7) else Color.White),
    ) {
        Row(Modifier.padding(18.dp), verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the texts all the width the icon leaves, so the lock stays at the
            // end and a long title wraps instead of pushing it off.
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold, color = Color(0xFF1E293B))
                Text(detail, style = MaterialTheme.typography.bodySmall, color = Color(0xFF667085))
            }
            // The icon has a content description, so the locked state is also announced to
            // accessibility services.
            if (locked) Icon(Icons.Rounded.Lock, contentDescription = "Locked", tint = Color(0xFF98A2B3))
        }
    }
}
