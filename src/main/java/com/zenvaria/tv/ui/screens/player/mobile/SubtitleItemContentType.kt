/*
 * Gives the content type of the item at an index by handing that item to contentType.
 */
package com.zenvaria.tv.ui.screens.player.mobile

class SubtitleItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any>,
) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? {
        val o: Any = items[index]
        return contentType(o)
    }
}
