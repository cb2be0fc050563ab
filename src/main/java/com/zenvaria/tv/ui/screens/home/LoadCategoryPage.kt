/*
 * Fetches one catalog's first page, writes it to its home row on the main thread, and returns the
 * category, or null if the page is empty or the load fails.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.data.model.Category
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadCategoryPage(
    model: HomeViewModel,
    cfg: CatalogConfig,
    requestId: Long
): Category? {
    try {
        // Hard-capped top-10 catalogs request 10 items, and all others request 20.
        val initialLimit = if (model.isHardCappedTop10Catalog(cfg.id)) 10 else 20
        val result = model.mediaRepository.loadCustomCatalogPage(cfg, 0, initialLimit)
        if (result.items.isEmpty()) return null
        val category = model.withTop10CapIfNeeded(Category(cfg.id, cfg.title, result.items))
        withContext(Dispatchers.Main.immediate) { updateCategoryRow(requestId, model, cfg, category, result) }
        return category
    } catch (error: Exception) {
        // Cancellation is rethrown so the caller's coroutine stops, while any other error becomes
        // null.
        if (error is CancellationException) throw error
        return null
    }
}
