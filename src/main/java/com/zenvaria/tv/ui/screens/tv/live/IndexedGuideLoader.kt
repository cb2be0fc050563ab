/*
 * Forwards a set of channel ids and a start and end time to indexedGuideWindow, returning its
 * IptvNowNext map unchanged.
 */
package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.data.model.IptvNowNext
import com.zenvaria.tv.ui.screens.tv.TvViewModel

internal suspend fun loadIndexedGuide(
    viewModel: TvViewModel,
    ids: Set<String>,
    start: Long,
    end: Long
): Map<String, IptvNowNext> =
    viewModel.iptvRepository.indexedGuideWindow(ids, start, end)
