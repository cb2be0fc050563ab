/*
 * Turns one loaded page of channels, plus the total, group counts, favorites, recents, hidden
 * groups and the UI state's group order, into EnrichedChannels via buildPagedStartupChannelState.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.zenvaria.tv.data.model.IptvChannel
import com.zenvaria.tv.ui.screens.tv.TvUiState
import kotlin.jvm.internal.Ref

internal suspend fun livePagedValue(
    window: List<IptvChannel>,
    pagedTotal: Ref.IntRef,
    groupCounts: List<GroupCount>,
    favSet: Set<String>,
    recents: MutableState<LinkedHashSet<String>>,
    hiddenGroupSet: Set<String>,
    stateDelegate: State<TvUiState>,
): EnrichedChannels {
    // The values of pagedTotal.element, recents.value and the group order are read at call time,
    // so reassigning those holders afterwards does not change this call.
    return buildPagedStartupChannelState(
        window = window,
        filteredTotal = pagedTotal.element,
        groupCounts = groupCounts,
        favSet = favSet,
        rec = recents.value,
        hiddenGroups = hiddenGroupSet,
        groupOrder = stateDelegate.value.snapshot.groupOrder,
    )
}
