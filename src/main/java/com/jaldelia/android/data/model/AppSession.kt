/*
 * Holds the server base URL, access token and user, with profile fields and provider defaulted
 * when not given.
 */
package com.jaldelia.android.data.model

data class AppSession(
    val baseUrl: String,
    val accessToken: String,
    val user: UserDto,
    val profileRequired: Boolean = false,
    val profile: ProfileDraftDto? = null,
    val provider: String = "",
)
