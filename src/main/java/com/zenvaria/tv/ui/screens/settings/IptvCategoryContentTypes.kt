/*
 * Content-type lookup by index that returns null for every item.
 */
package com.zenvaria.tv.ui.screens.settings

class IptvCategoryContentTypes(private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
