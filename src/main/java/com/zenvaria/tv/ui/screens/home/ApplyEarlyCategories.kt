package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.data.model.Category
import com.zenvaria.tv.data.model.MediaItem

/**
 * Merge the early launch categories into current state, de-duping by id, then re-order by
 * the user-saved catalog configs. Skipped if another load request has superseded this one.
 */
internal fun applyEarlyCategories(
    requestId: Long,
    model: HomeViewModel,
    earlyCategories: List<Category>,
    savedCatalogs: List<CatalogConfig>,
    earlyHero: MediaItem?
) {
    if (requestId != model.loadHomeRequestId) return
    // Early categories replace current rows with the same id, then all rows are reordered by saved
    // catalogs. An existing hero is kept; earlyHero only fills a null one.
    model._uiState.value = model._uiState.value.copy(
        isLoading = false,
        isInitialLoad = false,
        categories = orderCategoriesBySavedCatalogs(
            model._uiState.value.categories.filter { current ->
                earlyCategories.none { it.id == current.id }
            } + earlyCategories,
            savedCatalogs
        ),
        error = null,
        heroItem = model._uiState.value.heroItem ?: earlyHero
    )
}
