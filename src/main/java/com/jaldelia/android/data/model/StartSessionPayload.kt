/*
 * Wraps one SessionMetaDto under a "session" JSON key for kotlinx serialization.
 */
package com.jaldelia.android.data.model

import kotlinx.serialization.Serializable

@Serializable
data class StartSessionPayload(
    val session: SessionMetaDto,
)
