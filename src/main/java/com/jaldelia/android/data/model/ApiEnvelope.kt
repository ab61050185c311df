/*
 * Wraps any response with a required status and optional data and message.
 */
package com.jaldelia.android.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ApiEnvelope<T>(
    val status: String,
    val data: T? = null,
    val message: String? = null,
)
