/*
 * Gives every catalog list index the same content type, "catalog".
 */
package com.zenvaria.tv.ui.screens.settings

import com.zenvaria.tv.data.model.CatalogConfig

/**
 * Content type for catalog list items.
 */
class CatalogContentTypeLambda(
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        // Items must be CatalogConfig; any other item makes this cast throw.
        val catalog = items[index] as CatalogConfig
        return "catalog"
    }
}
