/*
 * Builds a list key from the item at an index alone; the index itself is not passed to key.
 */
package com.zenvaria.tv.ui.screens.player.mobile

class SubtitleItemKey(
    private val key: Function1<Any?, Any>,
    private val items: List<Any>,
) : Function1<Int, Any> {
    override operator fun invoke(index: Int): Any {
        val o: Any = items[index]
        return key(o)
    }
}
