/*
 * Maps a list index to a key computed from that item.
 */
package com.zenvaria.tv.ui.screens.tv.live

class ItemKeyLambda(private val key: (Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {
    override operator fun invoke(idx: Int): Any = key(items[idx])
}
