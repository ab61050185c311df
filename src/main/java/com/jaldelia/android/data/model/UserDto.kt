/*
 * Describes a user record decoded from JSON with kotlinx.serialization, mapping snake_case keys to
 * camelCase properties through @SerialName; a missing key falls back to its default of an empty
 * string, an empty list, false or "unpaid".
 */
package com.jaldelia.android.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding fails if id or role is absent, since neither has a default. validTill is the only
 * nullable field, so it alone accepts an explicit JSON null. paid and isPaid come from separate
 * keys and are never reconciled here.
 */
@Serializable
data class UserDto(
    val id: Int,
    val role: String,

    @SerialName("first_name")          val firstName: String = "",
    @SerialName("last_name")           val lastName: String = "",
    @SerialName("full_name")           val fullName: String = "",
    @SerialName("student_name")        val studentName: String = "",
    @SerialName("school_name")         val schoolName: String = "",
    val email: String = "",
    val mobile: String = "",

    val paid: String = "unpaid",
    @SerialName("is_paid")             val isPaid: Boolean = false,
    @SerialName("subscription_type")   val subscriptionType: String = "",
    @SerialName("purchased_subjects")  val purchasedSubjects: List<String> = emptyList(),
    @SerialName("subjects_unlocked")   val subjectsUnlocked: List<String> = emptyList(),
    @SerialName("payment_id")          val paymentId: String = "",
    @SerialName("valid_till")          val validTill: String? = null,

    @SerialName("login_provider")      val loginProvider: String = "",
    @SerialName("profile_picture")     val profilePicture: String = "",
)
