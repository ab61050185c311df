/*
 * Serializable container pairing session metadata with one result summary, encoded and decoded
 * through kotlinx.serialization.
 */
package com.jaldelia.android.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ResultPayload(
    val session: SessionMetaDto,
    val summary: ResultSummaryDto,
)
