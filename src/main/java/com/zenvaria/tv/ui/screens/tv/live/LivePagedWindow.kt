/*
 * Loads one page of channels across all groups, passing the current total, the group counts and
 * the category tree already held in enrichedState to loadPagedChannelWindow.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState
import com.zenvaria.tv.data.model.IptvChannel
import com.zenvaria.tv.ui.screens.tv.TvViewModel
import kotlin.jvm.internal.Ref

internal suspend fun livePagedWindow(
    viewModel: TvViewModel,
    pageLimit: Int,
    pagedTotal: Ref.IntRef,
    groupCounts: List<GroupCount>,
    enrichedState: MutableState<EnrichedChannels>,
    favoriteOrderIds: List<String>,
    recents: MutableState<LinkedHashSet<String>>,
): List<IptvChannel> {
    return loadPagedChannelWindow(
        repository = viewModel.iptvRepository,
        group = "all",
        limit = pageLimit,
        filteredTotal = pagedTotal.element,
        groupCounts = groupCounts,
        categoryTree = enrichedState.value.tree,
        favoriteOrderIds = favoriteOrderIds,
        filter = PageFilter(
            sortMode = 1,
            recentIds = recents.value.toList(),
        ),
    )
}
