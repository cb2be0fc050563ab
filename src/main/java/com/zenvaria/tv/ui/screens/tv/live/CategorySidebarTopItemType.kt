/*
 * Maps every valid index to a null content type after the list lookup.
 */
package com.zenvaria.tv.ui.screens.tv.live

internal class CategorySidebarTopItemType(
    private val items: List<LiveCategory>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        items[index]  // surfaces indexOutOfBounds
        return null
    }
}
