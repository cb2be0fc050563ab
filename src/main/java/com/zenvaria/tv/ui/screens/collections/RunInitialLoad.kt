package com.zenvaria.tv.ui.screens.collections

import com.zenvaria.tv.data.model.CatalogConfig
import kotlinx.coroutines.delay

internal suspend fun CollectionDetailsViewModel.runInitialLoad(
    loadGeneration: Long,
    initialTab: CollectionTab,
    normalizedCatalog: CatalogConfig
) {
    // After a short delay, load the tab the user did not open; if the catalog
    // cannot serve it, only clear that tab's loading flag.
    delay(1_200)
    // Checked again after the delay because a newer load may have started meanwhile.
    ensureCurrentLoad(loadGeneration)
    val fallbackTab = if (initialTab == CollectionTab.MOVIES) {
        CollectionTab.SERIES
    } else {
        CollectionTab.MOVIES
    }
    if (normalizedCatalog.supportsTab(fallbackTab)) {
        loadInitialTab(normalizedCatalog, fallbackTab, loadGeneration)
    } else {
        // Otherwise the unsupported tab would keep showing as loading forever.
        _uiState.value = when (fallbackTab) {
            CollectionTab.MOVIES -> _uiState.value.copy(isLoadingMovies = false)
            CollectionTab.SERIES -> _uiState.value.copy(isLoadingSeries = false)
        }
    }
}
