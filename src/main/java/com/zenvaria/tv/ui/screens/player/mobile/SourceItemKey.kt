/*
 * Builds a list key by passing both the index and the item at that index to the key function.
 */
package com.zenvaria.tv.ui.screens.player.mobile

class SourceItemKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any>,
) : Function1<Int, Any> {
    override operator fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
