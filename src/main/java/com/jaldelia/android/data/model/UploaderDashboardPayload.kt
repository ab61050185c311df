/*
 * Serializable data holding a user and stats; chapters becomes an empty list when the field is
 * absent.
 */
package com.jaldelia.android.data.model

import kotlinx.serialization.Serializable

@Serializable
data class UploaderDashboardPayload(
    val user: UserDto,
    val stats: UploaderStatsDto,
    val chapters: List<UploaderChapterDto> = emptyList()
)
