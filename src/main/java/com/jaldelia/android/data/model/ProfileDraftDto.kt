/*
 * Holds a serializable profile draft, mapping its snake_case JSON keys to camelCase properties
 * through SerialName.
 */
package com.jaldelia.android.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so JSON missing any key still decodes, with provider falling back
 * to otp.
 */
@Serializable
data class ProfileDraftDto(
    @SerialName("student_name") val studentName: String = "",
    @SerialName("school_name") val schoolName: String = "",
    val mobile: String = "",
    val email: String = "",
    @SerialName("mobile_locked") val mobileLocked: Boolean = false,
    val provider: String = "otp",
)
