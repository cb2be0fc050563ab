/*
 * Gives null as the content type of every item, but reads the item first so that a bad index still
 * throws.
 */
package com.zenvaria.tv.ui.screens.player.mobile

class SourceItemContentType(
    private val items: List<Any>,
) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
