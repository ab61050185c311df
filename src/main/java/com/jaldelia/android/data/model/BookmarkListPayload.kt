/*
 * Serializable wrapper mapping string keys to lists of bookmark item DTOs.
 */
package com.jaldelia.android.data.model

import kotlinx.serialization.Serializable

@Serializable
data class BookmarkListPayload(
    val bookmarks: Map<String, List<BookmarkItemDto>>
)
