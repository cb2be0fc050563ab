/*
 * Resolves every collection source of a catalog concurrently and returns the results in the
 * catalog's source order.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.data.model.MediaType
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

internal suspend fun MediaRepository.collectionSourceResults(
    catalog: CatalogConfig,
    sourceBudgets: List<Int>,
    mediaType: MediaType
): List<MediaRepository.CollectionSourceRefs> = coroutineScope {
    // Every async starts before any await, so lookups overlap; awaiting by index keeps results
    // aligned with sourceBudgets.
    catalog.collectionSources.indices.map { index ->
        async {
            collectionSourceRef(catalog, index, sourceBudgets, mediaType)
        }
    }.map { it.await() }
}
