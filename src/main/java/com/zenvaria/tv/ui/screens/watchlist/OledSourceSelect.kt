package com.zenvaria.tv.ui.screens.watchlist

/** Source selector action for one row. */
internal class OledSourceSelect(
    private val select: (WatchlistSourceItem) -> Unit,
    private val source: WatchlistSourceItem,
) : () -> Unit {
    /**
     * Each row holds its own instance, bound to that row's source.
     */
    override fun invoke() {
        select(source)
    }
}
