package com.zenvaria.tv.ui.screens.watchlist

/** Key resolver for the source LazyColumn. */
internal class OledSourceKey(
    private val key: (WatchlistSourceItem) -> Any,
    private val items: List<WatchlistSourceItem>,
) : (Int) -> Any {
    /**
     * Index must be within items, and keys must be unique or LazyColumn throws.
     */
    override fun invoke(index: Int): Any =
        key(items[index])
}
