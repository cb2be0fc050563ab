package com.zenvaria.tv.ui.screens.watchlist

/** Default content type for source rows: none. */
internal object OledSourceNoKey : (Any?) -> Any? {
    /**
     * Null for every item puts all rows in one shared slot type.
     */
    override fun invoke(item: Any?): Any? = null
}
