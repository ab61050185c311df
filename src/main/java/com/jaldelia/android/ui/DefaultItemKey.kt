/*
 * Maps every item to a null key, whatever the item is.
 */
package com.jaldelia.android.ui

object DefaultItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Nothing? = null
}
