/*
 * Exposes the view model's language update as a plain String callback and forwards each code
 * unchanged.
 */
package com.jaldelia.android.ui

import com.jaldelia.android.ui.viewmodel.AppViewModel

internal class JaldeliaRootLanguageUpdater(
    private val viewModel: AppViewModel
) : (String) -> Unit {
    override fun invoke(languageCode: String) {
        viewModel.updateLanguage(languageCode)
    }
}
