/*
 * Serializable group record; locked defaults to false when the input omits it.
 */
package com.jaldelia.android.data.model

import kotlinx.serialization.Serializable

@Serializable
data class GroupMetaDto(
    val key: String,
    val title: String,
    val locked: Boolean = false,
)
