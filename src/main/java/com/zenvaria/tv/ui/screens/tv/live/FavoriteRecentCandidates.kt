package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState

import com.zenvaria.tv.ui.screens.tv.TvViewModel

import java.util.LinkedHashSet

/**
 * Loads the favorite and recent channels by id and enriches them for
 * fast startup.
 */
internal fun favoriteRecentCandidates(
    viewModel: TvViewModel,
    favoriteOrderIds: List<String>,
    recents: MutableState<LinkedHashSet<String>>,
): List<EnrichedChannel> {
    // Favorites come before recents. distinct keeps a channel in both at its favorite position.
    val ids = buildList(favoriteOrderIds.size + recents.value.size) {
        addAll(favoriteOrderIds)
        addAll(recents.value)
    }.distinct()
    // Positions are 1-based and follow the order the repository returns.
    return viewModel.iptvRepository.pagedChannelsByIds(ids).mapIndexed { index, channel ->
        channel.enrichForFastStartup(index + 1)
    }
}
