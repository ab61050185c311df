/*
 * Serializable body of four strings: student name, school name, mobile and provider, with the name
 * fields under snake_case JSON keys.
 */
package com.jaldelia.android.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CompleteProfileRequest(
    @SerialName("student_name") val studentName: String,
    @SerialName("school_name") val schoolName: String,
    val mobile: String,
    val provider: String,
)
