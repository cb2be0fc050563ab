/*
 * Loads one page of twelve items for a tab from the given catalog, starting at offset, by
 * delegating to loadCollectionPage.
 */
package com.zenvaria.tv.ui.screens.collections

import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.data.repository.MediaRepository

internal suspend fun CollectionDetailsViewModel.loadNextPage(
    pageCatalog: CatalogConfig,
    targetTab: CollectionTab,
    offset: Int
): MediaRepository.CategoryPageResult {
    return loadCollectionPage(
        catalog = pageCatalog,
        tab = targetTab,
        offset = offset,
        pageSize = 12
    )
}
