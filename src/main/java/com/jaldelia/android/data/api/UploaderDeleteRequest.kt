/*
 * JSON body holding only a question id, sent as question_id.
 */
package com.jaldelia.android.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UploaderDeleteRequest(
    @SerialName("question_id") val questionId: Int,
)
