/*
 * Serializable payload of a group's folders for one language and subject.
 */
package com.jaldelia.android.data.model

import kotlinx.serialization.Serializable

@Serializable
data class FoldersPayload(
    val language: String,
    val subject: String,
    val group: GroupMetaDto,
    val folders: List<VariantDto>,
)
