package com.zenvaria.tv.ui.screens.tv.live

/**
 * Content type shared by every channel row of the grid.
 */
class ChannelRowContentType(private val items: List<Any?>) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        // The item is read only so that a bad index fails the same way as the key.
        items[index]
        // A single type lets any row's slot be reused for any other row.
        return "channelRowAndPrograms"
    }
}
