package com.zenvaria.tv.ui.screens.watchlist

/** Content-type resolver for recycled source row slots. */
internal class OledSourceContentType(
    private val contentType: (WatchlistSourceItem) -> Any?,
    private val items: List<WatchlistSourceItem>,
) : (Int) -> Any? {
    /**
     * Index must be within items, or the lookup throws.
     */
    override fun invoke(index: Int): Any? =
        contentType(items[index])
}
