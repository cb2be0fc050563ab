package com.zenvaria.tv.ui.screens.tv.live

/**
 * Build Quick Guide's category index from `current.all`.
 */
internal fun categoryIndexFromCurrent(
    current: EnrichedChannels,
    hiddenGroupSet: Set<String>,
    restrictedGroupSet: Set<String>,
): LiveCategoryIndex {
    // Indexes the whole loaded list, not just what is visible.
    return buildCategoryIndex(current.all, hiddenGroupSet, restrictedGroupSet)
}
