/*
 * A chapter decoded from JSON: id and name are required, while the snake_case subject and medium
 * key and label fields default to empty text.
 */
package com.jaldelia.android.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UploaderChapterDto(
    val id: Int,
    val name: String,
    @SerialName("subject_key") val subjectKey: String = "",
    @SerialName("subject_label") val subjectLabel: String = "",
    @SerialName("medium_key") val mediumKey: String = "",
    @SerialName("medium_label") val mediumLabel: String = "",
)
