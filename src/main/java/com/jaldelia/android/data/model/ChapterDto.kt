/*
 * Serializable chapter record whose snake_case JSON keys map to camelCase properties through
 * SerialName.
 */
package com.jaldelia.android.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No property has a default, so decoding fails when any key is absent.
 */
@Serializable
data class ChapterDto(
    @SerialName("group_key")
    val groupKey: String,
    val title: String,
    @SerialName("primary_id")
    val primaryId: Int,
    @SerialName("variant_count")
    val variantCount: Int,
    @SerialName("total_questions")
    val totalQuestions: Int,
    val locked: Boolean,
    val variants: List<VariantDto>
)
