/*
 * Builds the first EnrichedChannels by passing a full channel snapshot, favorites, recents, hidden
 * groups and the UI state's group order to buildFastStartupChannelState.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.zenvaria.tv.data.model.IptvChannel
import com.zenvaria.tv.ui.screens.tv.TvUiState

internal suspend fun liveTvInitialValue(
    snapshot: List<IptvChannel>,
    favSet: Set<String>,
    recents: MutableState<LinkedHashSet<String>>,
    hiddenGroupSet: Set<String>,
    stateDelegate: State<TvUiState>,
): EnrichedChannels {
    return buildFastStartupChannelState(
        all = snapshot,
        favSet = favSet,
        rec = recents.value,
        hiddenGroups = hiddenGroupSet,
        groupOrder = stateDelegate.value.snapshot.groupOrder,
    )
}
