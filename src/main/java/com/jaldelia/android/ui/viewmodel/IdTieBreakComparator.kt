/*
 * Wraps another question ordering so pairs it calls equal fall through to an id comparison, giving
 * a deterministic order.
 */
package com.jaldelia.android.ui.viewmodel

import com.jaldelia.android.data.model.UploaderQuestionDto

class IdTieBreakComparator(private val comparator: Comparator<UploaderQuestionDto>) : Comparator<UploaderQuestionDto> {
    override fun compare(a: UploaderQuestionDto, b: UploaderQuestionDto): Int {
        val previousCompare = comparator.compare(a, b)
        // Any nonzero result from the wrapped comparator is returned unchanged.
        if (previousCompare != 0) return previousCompare
        // Ties under the wrapped order are broken by id
        return compareValues(a.id, b.id)
    }
}
