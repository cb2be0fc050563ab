/*
 * Builds the category tree from a channel list and a separately supplied index, which the favorite
 * and recent counts are checked against.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.zenvaria.tv.ui.screens.tv.TvUiState

internal suspend fun liveTvTreeFromEnriched(
    enriched: List<EnrichedChannel>,
    favSet: Set<String>,
    recents: MutableState<LinkedHashSet<String>>,
    hiddenGroupSet: Set<String>,
    index: LiveCategoryIndex,
    stateDelegate: State<TvUiState>,
): LiveCategoryTree {
    // The index is not derived from enriched here, so a caller must pass one matching the list, or
    // the counts may not match the tree.
    val favCount = favSet.count { id -> isVisibleNonAdultChannel(index, id) }
    val recentCount = recents.value.count { id -> isVisibleNonAdultChannel(index, id) }
    return buildCategoryTree(
        all = enriched,
        favCount = favCount,
        recentCount = recentCount,
        hiddenGroups = hiddenGroupSet,
        groupOrder = stateDelegate.value.snapshot.groupOrder,
    )
}
