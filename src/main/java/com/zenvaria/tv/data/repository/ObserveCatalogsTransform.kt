package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.util.getSettingsDataStore
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/** Re-parses the catalog list only when a catalog field actually changed. */
internal fun CatalogRepository.observeCatalogsTransform(
    profileId: String,
): kotlinx.coroutines.flow.Flow<List<CatalogConfig>> =
    context.getSettingsDataStore().data
        .distinctUntilChanged { a, b -> catalogSettingsUnchanged(profileId, a, b) }
        .map { readCatalogsFromPrefs(profileId, it) }
