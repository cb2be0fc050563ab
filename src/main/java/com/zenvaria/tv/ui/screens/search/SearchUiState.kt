package com.zenvaria.tv.ui.screens.search

import com.zenvaria.tv.data.model.Category
import com.zenvaria.tv.data.model.MediaItem

/**
 * What the search screen shows: the query and its result rows, or (with an empty query) the
 * discover rows or grid for [discoverType] and [filters]; card logos keyed "<mediaType>_<id>".
 */
data class SearchUiState(
    val query: String = "",
    val isLoading: Boolean = false,
    val searchResults: List<Category> = emptyList(),
    val searchError: String? = null,
    val discoverType: DiscoverType = DiscoverType.MOVIES,
    val filters: DiscoverFilters = DiscoverFilters(),
    val isDiscoverLoading: Boolean = false,
    val discoverRows: List<Category> = emptyList(),
    val discoverRowsFailed: Boolean = false,
    val isGridLoading: Boolean = false,
    val gridItems: List<MediaItem> = emptyList(),
    val gridHasMore: Boolean = false,
    val gridLoadFailed: Boolean = false,
    val gridScanPaused: Boolean = false,
    val discoverLogoUrls: Map<String, String> = emptyMap(),
)
