package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState
import com.zenvaria.tv.data.model.IptvChannel
import com.zenvaria.tv.ui.screens.tv.TvViewModel

internal suspend fun loadBroadcasterChannels(
    index: SportsBroadcasterIndex,
    broadcasterKeys: MutableState<Set<String>>,
    viewModel: TvViewModel,
): List<IptvChannel> {
    // Ids are fetched in batches of 128, so 300 matching ids become three lookups of 128, 128 and
    // 44.
    return index.matchingIds(broadcasterKeys.value)
            .chunked(128)
            .flatMap { ids -> viewModel.iptvRepository.pagedChannelsByIds(ids) }
            // The original channel is kept; the enriched copy is only used for the adult check
            .filterNot { channel -> enrichForFastStartup(channel, 0).isAdult }
}
