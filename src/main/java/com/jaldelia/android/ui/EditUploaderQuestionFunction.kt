/*
 * Adapts the view model into a plain function value that forwards an uploader question, possibly
 * null, to editUploaderQuestion.
 */
package com.jaldelia.android.ui

import com.jaldelia.android.data.model.UploaderQuestionDto
import com.jaldelia.android.ui.viewmodel.AppViewModel

internal class EditUploaderQuestionFunction(
    private val viewModel: AppViewModel,
) : (UploaderQuestionDto?) -> Unit {

    override fun invoke(question: UploaderQuestionDto?) {
        viewModel.editUploaderQuestion(question)
    }

}
