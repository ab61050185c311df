/*
 * Lists the folders of one chapter group from AppUiState.folders, under state.folderTitle, using
 * the PracticeCard from ChaptersScreen.kt. A tap passes only the folder's chapterId to
 * onOpenChapter, whether the folder is locked or not.
 */
package com.jaldelia.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.jaldelia.android.ui.viewmodel.AppUiState

/** The chapter group's folders; each opens a practice session on the folder's own chapter id. */
@Composable
internal fun FoldersScreen(
    state: AppUiState,
    onOpenChapter: (Int) -> Unit,
) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            Text(state.folderTitle, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.ExtraBold, color = Color(0xFF1E293B))
        }
        // Same rule as the chapter list: the spinner shows only while loading with no folders yet.
        if (state.loading && state.folders.isEmpty()) {
            item { Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) { CircularProgressIndicator() } }
        }
        // Keyed by chapterId, so two folders with the same id would break the list. The detail
        // line is just the question count, for example "40 questions".
        items(state.folders, key = { it.chapterId }) { folder ->
            PracticeCard(
                title = folder.title,
                detail = "${folder.totalQuestions} questions",
                locked = folder.locked,
                onClick = { onOpenChapter(folder.chapterId) },
            )
        }
    }
}
