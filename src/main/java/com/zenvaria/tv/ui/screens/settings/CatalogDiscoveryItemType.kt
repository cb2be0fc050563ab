/*
 * Gives every index a null content type, after indexing items so that an out-of-range index still
 * throws.
 */
package com.zenvaria.tv.ui.screens.settings

import com.zenvaria.tv.data.model.CatalogDiscoveryResult

class CatalogDiscoveryItemType(
    private val items: List<CatalogDiscoveryResult>,
) : (Int) -> Any? {
    // Items carry no content type.
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
