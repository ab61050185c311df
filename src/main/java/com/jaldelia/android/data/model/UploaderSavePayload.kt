/*
 * Wraps a single UploaderQuestionDto under a serialized question key.
 */
package com.jaldelia.android.data.model

import kotlinx.serialization.Serializable

@Serializable
data class UploaderSavePayload(
    val question: UploaderQuestionDto
)
