/*
 * Serializable body that carries a single question ID under the JSON key question_id.
 */
package com.jaldelia.android.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UploaderDeletePayload(
    @SerialName("question_id") val questionId: Int
)
