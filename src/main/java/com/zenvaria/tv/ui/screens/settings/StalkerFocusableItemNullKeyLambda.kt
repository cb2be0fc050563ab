package com.zenvaria.tv.ui.screens.settings

class StalkerFocusableItemNullKeyLambda(
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * An index outside items still throws, because the item is read before returning.
     */
    override fun invoke(index: Int): Any? {
        // The item is only looked up; no content type is given.
        items[index]
        return null
    }
}
