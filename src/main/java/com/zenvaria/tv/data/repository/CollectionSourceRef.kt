package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.data.model.MediaType

/**
 * Resolves the collection source at [index] with its budget from [sourceBudgets].
 */
internal suspend fun MediaRepository.collectionSourceRef(
    catalog: CatalogConfig,
    index: Int,
    sourceBudgets: List<Int>,
    mediaType: MediaType,
): MediaRepository.CollectionSourceRefs = resolveCollectionSourceRefs(
    catalog.collectionSources[index],
    0,
    sourceBudgets[index],
    mediaType,
)
