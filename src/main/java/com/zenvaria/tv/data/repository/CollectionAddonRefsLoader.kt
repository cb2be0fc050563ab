/*
 * Builds a page of collection references from a source's add-on catalog settings: it trims the
 * catalog type and id, finds an installed add-on that serves that catalog, and hands paging and
 * the optional genre to loadPagedAddonCollectionRefs.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.CollectionSourceConfig

internal suspend fun MediaRepository.loadCollectionAddonRefs(
    source: CollectionSourceConfig,
    offset: Int,
    limit: Int
): List<Pair<*, *>> {
    val catalogType = source.addonCatalogType?.trim().orEmpty()
    val catalogId = source.addonCatalogId?.trim().orEmpty()
    // A blank type or id returns an empty list instead of failing.
    if (catalogType.isBlank() || catalogId.isBlank()) return emptyList()
    val addonId = streamRepository.findInstalledAddonIdForCatalog(
        catalogType,
        catalogId,
        source.addonId
    ) ?: error("Collection add-on is unavailable")
    val descriptor = MediaRepository.AddonCatalogDescriptor(
        addonId,
        catalogType,
        catalogId
    )
    return loadPagedAddonCollectionRefs(
        descriptor,
        offset,
        limit,
        source.addonGenre
    )
}
