/*
 * Draws the workspace title row as a lazy-list item, with a chip for adding a question. Tapping
 * the chip builds a blank draft question for a chosen chapter and passes it to onEdit. The
 * selected chapter is read from a shared MutableIntState when the chip is clicked, so the latest
 * selection is used rather than the value seen at composition.
 */
package com.jaldelia.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.AssistChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.jaldelia.android.data.model.UploaderChapterDto
import com.jaldelia.android.data.model.UploaderQuestionDto

internal class WorkspaceHeaderItem(
    private val selectedChapterId: MutableIntState,
    private val filteredChapters: List<UploaderChapterDto>,
    private val chapters: List<UploaderChapterDto>,
    private val onEdit: (UploaderQuestionDto) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
    ) {
        // SpaceBetween puts the title at the start and the chip at the end of the full-width row.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = "Question workspace",
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
            )
            // The click lambda is keyed on the state holder and the lists, not on the selected id
            // itself. That still works because the id is read inside the lambda at click time. A
            // chapter id of 0 means no selection.
            val onAddClick = remember(
                selectedChapterId,
                filteredChapters,
                chapters,
                onEdit,
            ) {
                {
                    // Without a selection, fall back to the first filtered chapter, then to the first chapter
                    val chapterId =
                        selectedChapterId.intValue
                            .takeIf { it != 0 } ?: filteredChapters.firstOrNull()?.id ?: chapters.firstOrNull()?.id ?: 0
                    // Example: with selection 0, filteredChapters with ids 7 and 9, and chapters
                    // with ids 3 and 7, chapterId becomes 7 and that chapter's names fill the
                    // draft. If every source is empty, chapterId stays 0, find returns null, and
                    // each chapter field becomes an empty string.
                    val chapter =
                        chapters.find { it.id == chapterId }
                    // Only chapter-derived fields are filled, and the review status is "draft".
                    // Every other field takes its default.
                    onEdit(
                        UploaderQuestionDto(
                            chapterId = chapterId,
                            chapterName = chapter?.name.orEmpty(),
                            subjectKey = chapter?.subjectKey.orEmpty(),
                            subjectLabel = chapter?.subjectLabel.orEmpty(),
                            mediumKey = chapter?.mediumKey.orEmpty(),
                            mediumLabel = chapter?.mediumLabel.orEmpty(),
                            reviewStatus = "draft",
                        ),
                    )
                }
            }
            AssistChip(
                onClick = onAddClick,
                label = addQuestionChipLabel(),
                leadingIcon = addQuestionChipIcon(),
            )
        }
    }
}
