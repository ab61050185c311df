/*
 * Holds a revision payload decoded by kotlinx.serialization, where a missing mentor_message or
 * sections key decodes as empty.
 */
package com.jaldelia.android.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RevisionPayload(
    @SerialName("mentor_message") val mentorMessage: String = "",
    val sections: List<RevisionSectionDto> = emptyList(),
)
