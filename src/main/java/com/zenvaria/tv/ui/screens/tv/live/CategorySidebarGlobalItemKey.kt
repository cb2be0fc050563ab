/*
 * Adapts an (index, category) key function into an index-only key via items[index].
 */
package com.zenvaria.tv.ui.screens.tv.live

internal class CategorySidebarGlobalItemKey(
    private val key: (Int, LiveCategory) -> Any,
    private val items: List<LiveCategory>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
