/*
 * Adapts an (index, item) key function into an index-only one by reading items.
 */
package com.zenvaria.tv.ui.screens.tv.live

private class CategorySidebarKeyLambda(
    private val key: (Int, Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
