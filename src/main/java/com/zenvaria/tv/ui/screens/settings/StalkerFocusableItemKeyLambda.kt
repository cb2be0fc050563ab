/*
 * Gives a lazy list a key per index by calling the two-argument key function with that index and
 * its item.
 */
package com.zenvaria.tv.ui.screens.settings

class StalkerFocusableItemKeyLambda(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
