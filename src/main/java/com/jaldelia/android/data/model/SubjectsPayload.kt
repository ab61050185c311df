/*
 * Serializable payload grouping a language string, one user, and their subjects.
 */
package com.jaldelia.android.data.model

import kotlinx.serialization.Serializable

@Serializable
data class SubjectsPayload(
    val language: String,
    val user: UserDto,
    val subjects: List<SubjectDto>,
)
