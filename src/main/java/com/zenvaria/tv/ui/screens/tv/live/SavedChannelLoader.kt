/*
 * Fetches one channel by id from the repository; unlike hydrateChannel, any exception from the
 * lookup reaches the caller.
 */
package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.data.model.IptvChannel
import com.zenvaria.tv.ui.screens.tv.TvViewModel

internal suspend fun loadSavedChannel(
    viewModel: TvViewModel,
    savedId: String
): IptvChannel? = viewModel.iptvRepository.pagedChannelsByIds(listOf(savedId)).firstOrNull()
