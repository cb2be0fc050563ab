/*
 * Keeps only the Quick Guide candidates that match the selected provider, then passes them with
 * the favorite order, recents and hidden and restricted group sets to quickGuideChannels, which
 * groups them into a map of channel lists.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.zenvaria.tv.ui.screens.tv.TvUiState

import java.util.LinkedHashSet

/**
 * Filters the Quick Guide candidates by the selected provider and groups
 * them with `quickGuideChannels`.
 */
internal fun filterProviderCandidates(
    candidates: List<EnrichedChannel>,
    favoriteOrderIds: List<String>,
    recents: MutableState<LinkedHashSet<String>>,
    hiddenGroupSet: Set<String>,
    restrictedGroupSet: Set<String>,
    selectedProviderId: MutableState<String>,
    stateDelegate: State<TvUiState>,
    lastKnownPagedTotal: MutableIntState,
): Map<String, List<EnrichedChannel>> {
    val providerMatcher = providerMatcher(
        selectedProviderId.value,
        stateDelegate.value.config
    )
    // Keeps candidates in their incoming order; if none match, the empty list still goes to
    // quickGuideChannels.
    val tabFiltered = buildList {
        candidates.forEach { channel ->
            if (providerMatcher(channel)) add(channel)
        }
    }
    // The last argument is true only while the last known paged total is at most 8,000, so 8,000
    // gives true and 8,001 gives false.
    return quickGuideChannels(
        tabFiltered,
        favoriteOrderIds,
        recents.value,
        hiddenGroupSet,
        restrictedGroupSet,
        lastKnownPagedTotal.intValue <= 8_000,
    )
}
