/*
 * A trend point decoded from JSON; absent keys fall back to empty text or zero.
 */
package com.jaldelia.android.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TrendPointDto(
    val label: String = "",
    val date: String = "",
    @SerialName("tests_attempted") val testsAttempted: Int = 0,
    val accuracy: Double = 0.0,
)
