package com.jaldelia.android.ui

import kotlin.jvm.functions.Function1

/**
 * Gives the content type of the item at index; the index must lie within items.
 */
class ItemContentTypeAt(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
