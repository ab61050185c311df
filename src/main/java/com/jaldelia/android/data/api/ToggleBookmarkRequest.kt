/*
 * JSON body with a question id, an action string and a level that defaults to 1; questionId is
 * sent as question_id.
 */
package com.jaldelia.android.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ToggleBookmarkRequest(
    @SerialName("question_id") val questionId: Int,
    val action: String,
    val level: Int = 1
)
