/*
 * A function object that ignores its argument and always returns null.
 */
package com.jaldelia.android.ui

object NullItemType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
