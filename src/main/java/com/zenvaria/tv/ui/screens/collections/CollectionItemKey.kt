/*
 * Builds a grid item key by passing the index and its element to the supplied key function.
 */
package com.zenvaria.tv.ui.screens.collections

class CollectionItemKey(private val key: (Int, Any?) -> Any, private val items: List<Any?>) {
    operator fun invoke(index: Int): Any {
        val item = items[index]
        return key(index, item)
    }
}
