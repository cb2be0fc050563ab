/*
 * Turns an index into a key by passing it and its item to key.
 */
package com.zenvaria.tv.ui.screens.settings

class ItemsIndexedKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(i, items[i])
}
