/*
 * Turns a list index into the caller's key for the item at that index, for use as a lazy-list key
 * function.
 */
package com.zenvaria.tv.ui.screens.settings

import com.zenvaria.tv.data.model.CatalogDiscoveryResult

class CatalogDiscoveryItemKey(
    private val key: (index: Int, item: CatalogDiscoveryResult) -> Any,
    private val items: List<CatalogDiscoveryResult>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
