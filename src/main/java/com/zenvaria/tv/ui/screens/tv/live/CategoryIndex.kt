package com.zenvaria.tv.ui.screens.tv.live

/**
 * Builds the pre-computed `Group -> channels` index for the given channels,
 * leaving out the hidden groups.
 */
suspend fun categoryIndex(enriched: List<EnrichedChannel>, hiddenGroupSet: Set<String>): LiveCategoryIndex = buildCategoryIndex(enriched, hiddenGroupSet)
