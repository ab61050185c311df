/*
 * Orders questions by ascending sortOrder, usable as the inner order for IdTieBreakComparator.
 */
package com.jaldelia.android.ui.viewmodel

import com.jaldelia.android.data.model.UploaderQuestionDto

class SortOrderComparator : Comparator<UploaderQuestionDto> {
    override fun compare(a: UploaderQuestionDto, b: UploaderQuestionDto): Int {
        return compareValues(a.sortOrder, b.sortOrder)
    }
}
