package com.jaldelia.android.ui

import kotlin.jvm.functions.Function1

object DefaultItemKey : Function1<Any?, Any?> {
    /**
     * Returns null for every item, so no item gets a key of its own.
     */
    override fun invoke(item: Any?): Nothing? = null
}
