/*
 * Bundles one discovery result with the added-URL set and add callback as a no-argument callable
 * that forwards all three to catalogDiscoveryModalAddResult when invoked.
 */
package com.zenvaria.tv.ui.screens.settings

import com.zenvaria.tv.data.model.CatalogDiscoveryResult

internal class CatalogDiscoveryAddAction(
    private val item: CatalogDiscoveryResult,
    private val normalizedAddedCatalogUrls: Set<String>,
    private val onAddResult: (CatalogDiscoveryResult) -> Unit,
) : () -> Unit {
    override fun invoke() {
        catalogDiscoveryModalAddResult(normalizedAddedCatalogUrls, onAddResult, item)
    }
}
