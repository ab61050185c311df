/*
 * Subject record whose snake_case JSON keys map to camelCase properties through SerialName.
 */
package com.jaldelia.android.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * When omitted, a subject decodes as locked and premium-required with an empty access label; key,
 * label, icon and both chapter ids must be present.
 */
@Serializable
data class SubjectDto(
    val key: String,
    val label: String,
    val icon: String,
    @SerialName("start_chapter_id") val startChapterId: Int,
    @SerialName("end_chapter_id") val endChapterId: Int,
    val unlocked: Boolean = false,
    @SerialName("premium_required") val premiumRequired: Boolean = true,
    @SerialName("access_label") val accessLabel: String = "",
)
