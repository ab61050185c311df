/*
 * Renders the question editor card as a lazy-list item, bound to the chapter list, the question
 * being edited and the base URL. Saving goes straight to onSave, and cancelling calls onEdit with
 * null.
 */
package com.jaldelia.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.jaldelia.android.data.model.UploaderChapterDto
import com.jaldelia.android.data.model.UploaderQuestionDto

internal class QuestionEditorItem(
    private val chapters: List<UploaderChapterDto>,
    private val editingQuestion: UploaderQuestionDto?,
    private val baseUrl: String,
    private val onSave: (
        UploaderQuestionDto,
    ) -> Unit,
    private val onEdit: (
        UploaderQuestionDto?,
    ) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
    ) {
        // Keyed on onEdit so the cancel lambda keeps the same identity across recompositions until
        // the callback itself changes.
        val onCancel = remember(
            onEdit,
        ) { { onEdit(null) } }
        UploaderEditorCard(
            chapters = chapters,
            question = editingQuestion,
            baseUrl = baseUrl,
            onSave = onSave,
            onCancel = onCancel,
        )
    }
}
