/*
 * Pairs a user DTO with a serialized profile_required flag.
 */
package com.jaldelia.android.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UserPayload(
    val user: UserDto,
    @SerialName("profile_required") val profileRequired: Boolean = false
)
