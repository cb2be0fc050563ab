package com.zenvaria.tv.ui.screens.tv.live

/**
 * Every row reports a null content type, so all rows share one type.
 */
private class CategorySidebarItemTypeLambda(private val items: List<Any>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The item is read only for its bounds check; rows carry no content type.
        @Suppress("UNUSED_VARIABLE")
        val item = items[index]
        return null
    }
}
