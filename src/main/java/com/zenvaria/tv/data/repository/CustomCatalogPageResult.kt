/*
 * Loads one page of a custom catalog by offset and limit and returns a CategoryPageResult.
 * Collection catalogs are handed off at once; other catalogs have their range checked, and
 * catalogs matched by isTop10Catalog are capped at ten positions. Home server and YouTube sources
 * build their page directly. Addon sources get a ref page from the addon loader, while other
 * external sources fetch a full ref list that is deduplicated, capped and sliced here. The refs
 * are then resolved in parallel, and the resolved items are cached before the result is built.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.data.model.CatalogKind
import com.zenvaria.tv.data.model.CatalogSourceType
import com.zenvaria.tv.data.model.MediaType
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Semaphore

internal suspend fun MediaRepository.loadCustomCatalogPageResult(
    catalog: CatalogConfig,
    offset: Int,
    limit: Int
): MediaRepository.CategoryPageResult = coroutineScope {
    if (catalog.kind == CatalogKind.COLLECTION) {
        return@coroutineScope loadCollectionCatalogPage(catalog, offset, limit)
    }
    // Collection catalogs return before this check, so they are not filtered by it.
    if (limit <= 0 || offset < 0) {
        return@coroutineScope MediaRepository.CategoryPageResult(
            items = emptyList(),
            hasMore = false
        )
    }
    // Offset is at least zero past the check above, so maxAllowed - offset cannot overflow, even
    // when maxAllowed is Int.MAX_VALUE.
    val maxAllowed = if (isTop10Catalog(catalog)) 10 else Int.MAX_VALUE
    if (offset >= maxAllowed) {
        return@coroutineScope MediaRepository.CategoryPageResult(
            items = emptyList(),
            hasMore = false
        )
    }
    // For a Top 10 catalog with offset 8 and limit 5, this gives min(5, 2) = 2.
    val boundedLimit = minOf(limit, maxAllowed - offset)
    when (catalog.sourceType) {
        CatalogSourceType.HOME_SERVER -> {
            loadHomeServerCatalogPage(catalog, offset, boundedLimit)
        }
        CatalogSourceType.YOUTUBE -> {
            val youtubeItems = youTubeCatalogItems(catalog)
            val page = youtubeItems.drop(offset).take(boundedLimit)
            // With 25 items, offset 20 and limit 10, the page holds 5 items, hasMore is false and
            // nextOffset is 25.
            MediaRepository.CategoryPageResult(
                items = page,
                hasMore = offset + page.size < youtubeItems.size,
                nextOffset = offset + page.size
            )
        }
        else -> {
            val pageRefs: List<Pair<MediaType, Int>>
            val pageHasMore: Boolean
            val pageNextOffset: Int?
            if (catalog.sourceType == CatalogSourceType.ADDON) {
                val addonPage = loadAddonCatalogRefsPage(catalog, offset = offset, limit = boundedLimit)
                pageRefs = addonPage.refs
                pageNextOffset = addonPage.nextOffset
                // The addon's nextOffset must fall below the cap, so paging stops at ten for Top
                // 10 catalogs.
                pageHasMore = addonPage.hasMore && addonPage.nextOffset < maxAllowed
            } else {
                val refs = when (catalog.sourceType) {
                    CatalogSourceType.TRAKT -> loadTraktCatalogRefs(catalog.sourceUrl, catalog.sourceRef)
                    CatalogSourceType.SIMKL -> loadSimklCatalogRefs(
                        catalog = catalog,
                        maxItems = offset + boundedLimit + 1
                    )
                    CatalogSourceType.MDBLIST -> loadMdblistCatalogRefs(catalog.sourceUrl, catalog.sourceRef)
                    CatalogSourceType.TMDB -> loadTmdbCatalogRefs(catalog.sourceUrl, catalog.sourceRef)
                    CatalogSourceType.ADDON -> emptyList()
                    CatalogSourceType.PREINSTALLED -> emptyList()
                    CatalogSourceType.HOME_SERVER -> emptyList()
                    CatalogSourceType.YOUTUBE -> emptyList()
                }
                // Duplicate (type, id) pairs are removed before slicing, so offsets count unique
                // refs only.
                val uniqueRefs = refs.distinct()
                if (uniqueRefs.isEmpty()) {
                    return@coroutineScope MediaRepository.CategoryPageResult(
                        items = emptyList(),
                        hasMore = false
                    )
                }
                val cappedRefs = uniqueRefs.take(maxAllowed)
                val externalPage = cappedRefs.drop(offset).take(boundedLimit)
                // An offset past the end of the capped list gives an empty page.
                if (externalPage.isEmpty()) {
                    return@coroutineScope MediaRepository.CategoryPageResult(
                        items = emptyList(),
                        hasMore = false
                    )
                }
                pageRefs = externalPage
                pageHasMore = offset + externalPage.size < cappedRefs.size
                // The null makes nextOffset fall back to offset plus the number of refs in this
                // page.
                pageNextOffset = null
            }

            // At most six item lookups run at the same time; failed lookups are skipped.
            val sem = Semaphore(6)
            val items = pageRefs.map { (type, tmdbId) ->
                async {
                    sem.acquire()
                    try {
                        // A lookup that throws becomes null and is then dropped by mapNotNull. The
                        // results are awaited in list order, so items keep the order of pageRefs.
                        runCatching { catalogItemFor(type, tmdbId) }.getOrNull()
                    } finally {
                        sem.release()
                    }
                }
            }.mapNotNull { it.await() }
            if (items.isNotEmpty()) cacheItems(items)
            MediaRepository.CategoryPageResult(
                items = items,
                hasMore = pageHasMore,
                nextOffset = pageNextOffset ?: (offset + pageRefs.size)
            )
        }
    }
}
