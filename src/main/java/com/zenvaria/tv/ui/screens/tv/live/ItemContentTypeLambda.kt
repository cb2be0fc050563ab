/*
 * Maps a list index to the content type of the item at that index.
 */
package com.zenvaria.tv.ui.screens.tv.live

class ItemContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override operator fun invoke(idx: Int): Any? = contentType(items[idx])
}
