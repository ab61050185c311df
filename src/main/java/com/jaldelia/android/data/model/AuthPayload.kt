/*
 * Maps a JSON auth response: SerialName ties the snake_case keys to the camelCase properties, and
 * any omitted field takes its default, so a missing token_type becomes Bearer.
 */
package com.jaldelia.android.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Unlike AppSession, it carries tokenType and wasCreated but no baseUrl.
 */
@Serializable
data class AuthPayload(
    @SerialName("access_token")
    val accessToken: String,
    @SerialName("token_type")
    val tokenType: String = "Bearer",
    val user: UserDto,
    @SerialName("profile_required")
    val profileRequired: Boolean = false,
    val profile: ProfileDraftDto? = null,
    val provider: String = "",
    @SerialName("was_created")
    val wasCreated: Boolean = false,
)
