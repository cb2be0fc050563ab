package com.zenvaria.tv.ui.screens.watchlist

/** Default per-item lambda of the lazy grid `items` call; always returns null. */
object DefaultItemKey : (Any?) -> Nothing? {
    /**
     * Returns null for every item, whatever its type.
     */
    override operator fun invoke(item: Any?): Nothing? = null
}
