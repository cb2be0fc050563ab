/*
 * Puts the first page of items into one tab after checking the load generation with
 * ensureCurrentLoad; only items of that tab's media type are kept and merged, and the loading flag
 * is left as is.
 */
package com.zenvaria.tv.ui.screens.collections

import com.zenvaria.tv.data.model.MediaItem

internal suspend fun CollectionDetailsViewModel.loadInitialTabPage(
    loadGeneration: Long,
    targetTab: CollectionTab,
    pageItems: List<MediaItem>
) {
    ensureCurrentLoad(loadGeneration)
    val current = _uiState.value
    val isTabStillLoading = when (targetTab) {
        CollectionTab.MOVIES -> current.isLoadingMovies
        CollectionTab.SERIES -> current.isLoadingSeries
    }
    // If the tab's loading flag is already cleared, its current list stays and this page is
    // dropped.
    if (!isTabStillLoading) return

    val tabItems = pageItems.filter { it.mediaType == targetTab.mediaType() }
    val merged = mergeEnrichedItems(tabItems)
    _uiState.value = when (targetTab) {
        CollectionTab.MOVIES -> current.copy(movies = merged)
        CollectionTab.SERIES -> current.copy(series = merged)
    }
}
