/*
 * Adapts an item-based content-type lambda to the index-based form a lazy grid calls, reading each
 * item by position.
 */
package com.zenvaria.tv.ui.screens.watchlist


internal class WatchlistItemsContentTypeFunction(
    private val contentType: Function1<WatchlistSourceItem, Any?>,
    private val items: List<WatchlistSourceItem>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
