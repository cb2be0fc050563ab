/*
 * Key lookup by index that passes the index and its item to key.
 */
package com.zenvaria.tv.ui.screens.settings

class IptvCategoryKeyProvider(private val key: (Int, Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(index, items[index])
}
