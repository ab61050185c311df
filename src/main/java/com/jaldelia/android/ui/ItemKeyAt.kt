package com.jaldelia.android.ui

import kotlin.jvm.functions.Function1

/**
 * Gives the key of the item at index; the index must lie within items.
 */
class ItemKeyAt(
    private val key: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key(items[index])
}
