/*
 * Writes a loaded catalog page into its home row, in the same way updateCategoryRow does.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.data.model.Category
import com.zenvaria.tv.data.repository.MediaRepository

internal fun updateCustomJobRow(
    requestId: Long,
    model: HomeViewModel,
    cfg: CatalogConfig,
    category: Category,
    result: MediaRepository.CategoryPageResult
) {
    // An older requestId means a newer load owns the state, so the write is dropped.
    if (requestId != model.loadHomeRequestId) return
    model.updateMobileCategoryRow(
        categoryId = cfg.id,
        category = category,
        hasMore = result.hasMore && !model.isHardCappedTop10Catalog(cfg.id),
        nextOffset = result.nextOffset
    )
}
