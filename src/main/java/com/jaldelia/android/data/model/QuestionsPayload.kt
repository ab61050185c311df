/*
 * Serializable container pairing session metadata with its list of questions, encoded and decoded
 * through kotlinx.serialization.
 */
package com.jaldelia.android.data.model

import kotlinx.serialization.Serializable

@Serializable
data class QuestionsPayload(
    val session: SessionMetaDto,
    val questions: List<QuestionDto>,
)
