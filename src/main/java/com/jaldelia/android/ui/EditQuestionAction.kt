/*
 * Binds one question to an edit callback so invoking it hands over the whole question.
 */
package com.jaldelia.android.ui

import com.jaldelia.android.data.model.UploaderQuestionDto

internal class EditQuestionAction(
    private val onEdit: (UploaderQuestionDto) -> Unit,
    private val question: UploaderQuestionDto,
) : () -> Unit {
    override fun invoke() {
        onEdit(question)
    }
}
