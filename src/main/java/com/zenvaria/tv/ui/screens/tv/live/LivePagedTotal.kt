/*
 * Returns the repository's total paged channel count, or zero while the paged store is not ready.
 */
package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.ui.screens.tv.TvViewModel

internal suspend fun livePagedTotal(viewModel: TvViewModel): Int {
    return if (viewModel.iptvRepository.pagedChannelsReady()) {
        viewModel.iptvRepository.pagedChannelCount(null)
    } else {
        0
    }
}
