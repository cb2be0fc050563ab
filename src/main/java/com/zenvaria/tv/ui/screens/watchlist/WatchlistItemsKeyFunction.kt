/*
 * Maps a grid index to the caller's key for the watchlist source item at that position.
 */
package com.zenvaria.tv.ui.screens.watchlist


internal class WatchlistItemsKeyFunction(
    private val key: Function1<WatchlistSourceItem, Any>,
    private val items: List<WatchlistSourceItem>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key.invoke(items[index])
    }
}
