package com.zenvaria.tv.ui.screens.tv.live

/**
 * Build Quick Guide's category index from `visibleChannels`.
 */
internal fun categoryIndexFromVisible(
    visibleChannels: List<EnrichedChannel>,
    hiddenGroupSet: Set<String>,
    restrictedGroupSet: Set<String>,
): LiveCategoryIndex {
    // Indexes only the given channels, not the full loaded list.
    return buildCategoryIndex(visibleChannels, hiddenGroupSet, restrictedGroupSet)
}
