/*
 * Serializable wrapper for a question list that decodes as empty when the field is missing.
 */
package com.jaldelia.android.data.model

import kotlinx.serialization.Serializable

@Serializable
data class UploaderQuestionsPayload(
    val questions: List<UploaderQuestionDto> = emptyList()
)
