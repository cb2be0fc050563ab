package com.zenvaria.tv.ui.screens.tv.live

/**
 * Default content type for the addon source list: always null.
 */
object SportsGuideEventsNullKey : (Any?) -> Any? {
    /**
     * Returning null for every item puts all entries in one shared content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
