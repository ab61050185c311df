/*
 * Serializable login body that pairs an identity token with the name of its provider.
 */
package com.jaldelia.android.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Kotlin property names in camelCase map to snake_case JSON keys through SerialName.
 */
@Serializable
data class FirebaseLoginRequest(
    @SerialName("id_token") val idToken: String,
    val provider: String,
    @SerialName("device_name") val deviceName: String = "android-app",
)
