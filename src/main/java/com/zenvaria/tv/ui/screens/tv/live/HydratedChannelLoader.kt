/*
 * Looks up one channel by id through the repository, yielding null when none matches or the lookup
 * throws.
 */
package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.data.model.IptvChannel
import com.zenvaria.tv.ui.screens.tv.TvViewModel

internal suspend fun hydrateChannel(
    viewModel: TvViewModel,
    id: String
): IptvChannel? = runCatching {
    viewModel.iptvRepository.pagedChannelsByIds(listOf(id)).firstOrNull()
}.getOrNull()
