/*
 * Binds one question to a delete callback so invoking it passes that question's id.
 */
package com.jaldelia.android.ui

import com.jaldelia.android.data.model.UploaderQuestionDto

internal class DeleteQuestionAction(
    private val onDelete: (Int) -> Unit,
    private val question: UploaderQuestionDto,
) : () -> Unit {
    override fun invoke() {
        onDelete(question.id)
    }
}
