package com.jaldelia.android.ui

import com.jaldelia.android.data.model.UploaderQuestionDto
import com.jaldelia.android.ui.viewmodel.AppViewModel

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Callable bound to an AppViewModel that forwards a possibly null question to
 * editUploaderQuestion.
 */
internal class EditUploaderQuestionFunction(
    receiver: Any?,
) : Function1<UploaderQuestionDto?, Unit>, FunctionReferenceImpl(1, receiver, AppViewModel::class.java, "editUploaderQuestion", "editUploaderQuestion(Lcom/jaldelia/android/data/model/UploaderQuestionDto;)V", 0) {

    /**
     * If the receiver is not an AppViewModel, the cast throws.
     */
    override fun invoke(question: UploaderQuestionDto?) {
        (receiver as AppViewModel).editUploaderQuestion(question)
    }

}
