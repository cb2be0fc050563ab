/*
 * Reads the current values of the given state holders once and forwards them, together with the
 * view model's iptvRepository, to loadPagedChannelWindow, whose result is returned as is.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.zenvaria.tv.data.model.IptvChannel
import com.zenvaria.tv.ui.screens.tv.TvViewModel

/**
 * Loads the raw [IptvChannel] window for the selected category from the
 * repository; enrichment happens downstream.
 */
internal fun loadDirectChannels(
    viewModel: TvViewModel,
    effectivePageLimit: Int,
    tree: LiveCategoryTree,
    favoriteOrderIds: List<String>,
    recents: MutableState<LinkedHashSet<String>>,
    hiddenGroupSet: Set<String>,
    restrictedGroupSet: Set<String>,
    selectedCategoryId: MutableState<String>,
    lastKnownPagedTotal: MutableIntState,
    lastKnownPlaylistGroupCounts: MutableState<List<GroupCount>>,
    selectedProviderId: MutableState<String>,
): List<IptvChannel> {
    // Recents are copied to a list first, so the lambda below returns this copy even if
    // recents.value is later replaced.
    val recentIds = recents.value.toList()
    // Hidden and restricted groups are passed as one merged set.
    return loadPagedChannelWindow(
        viewModel.iptvRepository,
        selectedCategoryId.value,
        effectivePageLimit,
        lastKnownPagedTotal.intValue,
        lastKnownPlaylistGroupCounts.value,
        tree,
        favoriteOrderIds,
        { recentIds },
        hiddenGroupSet + restrictedGroupSet,
        selectedProviderId.value,
    )
}
