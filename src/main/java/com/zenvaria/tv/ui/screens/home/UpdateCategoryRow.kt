/*
 * Writes a loaded page into the matching home row unless a newer load request has replaced this
 * one.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.data.model.Category
import com.zenvaria.tv.data.repository.MediaRepository

internal fun updateCategoryRow(
    requestId: Long,
    model: HomeViewModel,
    cfg: CatalogConfig,
    category: Category,
    result: MediaRepository.CategoryPageResult
) {
    // Skip write if this was superseded by another load request.
    if (requestId != model.loadHomeRequestId) return
    // Capped top-10 catalogs report no more pages, whatever the repository returns.
    model.updateMobileCategoryRow(
        categoryId = cfg.id,
        category = category,
        hasMore = result.hasMore && !model.isHardCappedTop10Catalog(cfg.id),
        nextOffset = result.nextOffset
    )
}
