package com.jaldelia.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp
import com.jaldelia.android.data.model.UploaderChapterDto

/**
 * Item content for a lazy list that shows the workspace controls inside a card. The selections and
 * search query are passed as state holders, not values, so edits made inside UploaderFilterColumnContent
 * write back to the caller's state.
 */
internal class WorkspaceCardItem(
    private val availableSubjects: List<Pair<String, String>>,
    private val selectedSubject: MutableState<String>,
    private val selectedMedium: MutableState<String>,
    private val availableMediums: List<Pair<String, String>>,
    private val filteredChapters: List<UploaderChapterDto>,
    private val selectedChapterId: MutableIntState,
    private val searchQuery: MutableState<String>,
    private val onRefresh: (
        String,
        String,
        Int,
        String,
    ) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
    ) {
        // Rounded 28.dp card around the content.
        Card(
            shape = RoundedCornerShape(28.dp),
        ) {
            with(UploaderFilterColumnContent(
                availableSubjects = availableSubjects,
                selectedSubject = selectedSubject,
                selectedMedium = selectedMedium,
                availableMediums = availableMediums,
                filteredChapters = filteredChapters,
                selectedChapterId = selectedChapterId,
                searchQuery = searchQuery,
                onRefresh = onRefresh,
            )) { invoke() }
        }
    }
}
