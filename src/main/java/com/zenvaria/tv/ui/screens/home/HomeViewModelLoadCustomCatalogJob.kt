/*
 * Loads the first page of one custom catalog while holding a permit from the shared semaphore,
 * which limits how many catalog loads run at once. The result goes into the concurrent loadedById
 * map along with its pagination state. A load that throws or returns no items is stored as an
 * empty category. Either way, the merged catalogs are then republished through
 * publishMergedThrottled.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.data.model.Category
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

internal suspend fun HomeViewModel.loadCustomCatalogJob(
    catalogSemaphore: Semaphore,
    loadedById: ConcurrentHashMap<String, Category>,
    catalog: CatalogConfig,
    lastCustomCatalogPublishMs: Ref.LongRef,
    customIds: Set<String>,
    existingCustomById: Map<String, Category>,
    baseById: Map<String, Category>,
) {
    catalogSemaphore.withPermit {
        // getOrNull turns any loading error into null, which is handled like an empty page.
        val loadedPage = runCatching {
            mediaRepository.loadCustomCatalogPage(
                catalog = catalog,
                offset = 0,
                limit = catalogInitialLimit(catalog)
            )
        }.getOrNull()
        if (loadedPage != null && loadedPage.items.isNotEmpty()) {
            val category = Category(
                id = catalog.id,
                title = catalog.title,
                items = loadedPage.items
            ).withTop10CapIfNeeded()
            loadedById[catalog.id] = category
            // Without a nextOffset from the source, paging resumes at the loaded item count, which
            // is counted after any top-10 cap; hard-capped top-10 catalogs never page further.
            categoryPaginationStates[catalog.id] = HomeViewModel.CategoryPaginationState(
                loadedCount = category.items.size,
                hasMore = loadedPage.hasMore && !isHardCappedTop10Catalog(catalog.id),
                nextOffset = loadedPage.nextOffset ?: category.items.size
            )
        } else {
            loadedById[catalog.id] = Category(catalog.id, catalog.title, emptyList())
            categoryPaginationStates[catalog.id] = HomeViewModel.CategoryPaginationState(
                loadedCount = 0,
                hasMore = false
            )
        }
        publishMergedThrottled(lastCustomCatalogPublishMs, customIds, loadedById, existingCustomById, baseById)
    }
}
