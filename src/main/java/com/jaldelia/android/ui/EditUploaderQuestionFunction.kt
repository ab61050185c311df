package com.jaldelia.android.ui

import com.jaldelia.android.data.model.UploaderQuestionDto
import com.jaldelia.android.ui.viewmodel.AppViewModel

/**
 * Callable bound to an AppViewModel that forwards a possibly null question to
 * editUploaderQuestion.
 */
internal class EditUploaderQuestionFunction(
    private val receiver: Any?,
) : Function1<UploaderQuestionDto?, Unit> {

    /**
     * If the receiver is not an AppViewModel, the cast throws.
     */
    override fun invoke(question: UploaderQuestionDto?) {
        (receiver as AppViewModel).editUploaderQuestion(question)
    }

}
