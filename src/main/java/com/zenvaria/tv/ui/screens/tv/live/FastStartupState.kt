/*
 * Builds the fast-startup channel state by passing the snapshot, favourites and hidden groups to
 * buildFastStartupChannelState, together with the current recents set and the group order read
 * from the UI state's snapshot.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.zenvaria.tv.data.model.IptvChannel
import com.zenvaria.tv.ui.screens.tv.TvUiState

import java.util.LinkedHashSet

suspend fun fastStartupState(
    snapshot: List<IptvChannel>,
    favSet: Set<String>,
    recents: MutableState<LinkedHashSet<String>>,
    hiddenGroupSet: Set<String>,
    stateDelegate: State<TvUiState>,
): EnrichedChannels {
    return buildFastStartupChannelState(
        snapshot,
        favSet,
        recents.value,
        hiddenGroupSet,
        stateDelegate.value.snapshot.groupOrder,
    )
}
