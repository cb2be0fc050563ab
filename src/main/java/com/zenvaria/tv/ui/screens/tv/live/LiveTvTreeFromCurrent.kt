/*
 * Rebuilds the category tree from an existing EnrichedChannels, reusing its channel list and its
 * index.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.zenvaria.tv.ui.screens.tv.TvUiState

internal suspend fun liveTvTreeFromCurrent(
    current: EnrichedChannels,
    favSet: Set<String>,
    recents: MutableState<LinkedHashSet<String>>,
    hiddenGroupSet: Set<String>,
    stateDelegate: State<TvUiState>,
): LiveCategoryTree {
    val enriched = current.all
    // Only ids that isVisibleNonAdultChannel accepts against current.index are counted, so ids the
    // index rejects are left out; empty sets give zero.
    val favCount = favSet.count { id -> isVisibleNonAdultChannel(current.index, id) }
    val recentCount = recents.value.count { id -> isVisibleNonAdultChannel(current.index, id) }
    return buildCategoryTree(
        all = enriched,
        favCount = favCount,
        recentCount = recentCount,
        hiddenGroups = hiddenGroupSet,
        groupOrder = stateDelegate.value.snapshot.groupOrder,
    )
}
