package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.data.model.CatalogKind
import com.zenvaria.tv.data.model.CatalogSourceType
import com.zenvaria.tv.data.model.Category
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

internal suspend fun CoroutineScope.loadCustomCatalog(
    catalog: CatalogConfig,
    repository: MediaRepository,
    maxItems: Int
): Category? {
    // Collection catalogs load their page directly and bypass the
    // refs + catalogItemFor pipeline.
    if (catalog.kind == CatalogKind.COLLECTION) {
        // Uses maxItems, not effectiveMax, because this check runs before the Top 10 cap.
        val page = repository.loadCollectionCatalogPage(catalog, offset = 0, limit = maxItems)
        if (page.items.isEmpty()) return null
        return Category(id = catalog.id, title = catalog.title, items = page.items)
    }
    // Top 10 catalogs are capped at 10 items.
    val effectiveMax = if (repository.isTop10Catalog(catalog)) maxItems.coerceAtMost(10) else maxItems
    // Home server catalogs return their items directly.
    if (catalog.sourceType == CatalogSourceType.HOME_SERVER) {
        val page = repository.loadHomeServerCatalogPage(catalog, offset = 0, limit = effectiveMax)
        if (page.items.isEmpty()) return null
        return Category(id = catalog.id, title = catalog.title, items = page.items)
    }
    // YouTube catalogs return their items directly, capped at effectiveMax.
    if (catalog.sourceType == CatalogSourceType.YOUTUBE) {
        val items = repository.youTubeCatalogItems(catalog).take(effectiveMax)
        if (items.isEmpty()) return null
        return Category(id = catalog.id, title = catalog.title, items = items)
    }
    val refs = when (catalog.sourceType) {
        CatalogSourceType.TMDB -> repository.loadTmdbCatalogRefs(catalog.sourceUrl, catalog.sourceRef)
        CatalogSourceType.TRAKT -> repository.loadTraktCatalogRefs(
            catalog.sourceUrl,
            catalog.sourceRef
        )
        CatalogSourceType.MDBLIST -> repository.loadMdblistCatalogRefs(catalog.sourceUrl, catalog.sourceRef)
        // Simkl and addon sources are capped at the source; the others are trimmed
        // below.
        CatalogSourceType.SIMKL -> repository.loadSimklCatalogRefs(catalog, maxItems = effectiveMax)
        CatalogSourceType.ADDON -> repository.loadAddonCatalogRefsPage(
            catalog,
            offset = 0,
            limit = effectiveMax
        ).refs
        // YouTube and home server returned above; preinstalled has no refs here, so it yields null
        // below.
        CatalogSourceType.YOUTUBE -> emptyList()
        CatalogSourceType.HOME_SERVER -> emptyList()
        CatalogSourceType.PREINSTALLED -> emptyList()
    }
    if (refs.isEmpty()) return null

    // Resolve items in parallel, at most 6 lookups at a time; failed
    // lookups are skipped.
    val semaphore = Semaphore(6)
    // Shuffling before take gives a random subset and order on each load when there are more refs
    // than effectiveMax; Top 10 catalogs keep their ranked order.
    val items = (if (repository.isTop10Catalog(catalog)) refs else refs.shuffled())
        .take(effectiveMax)
        .map { ref ->
            async {
                semaphore.withPermit {
                    try {
                        repository.catalogItemFor(ref.first, ref.second)
                    } catch (e: Throwable) {
                        null
                    }
                }
            }
        }
        .mapNotNull { it.await() }
    // A row whose every lookup failed is dropped rather than shown empty.
    if (items.isEmpty()) return null
    return Category(
        id = catalog.id,
        title = catalog.title,
        items = items
    )
}
