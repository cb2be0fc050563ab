/*
 * Gives the repository's last-update time for the paged channel store, in milliseconds.
 */
package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.ui.screens.tv.TvViewModel

internal suspend fun liveStoreRevision(viewModel: TvViewModel): Long {
    return viewModel.iptvRepository.pagedChannelStoreUpdatedAtMs()
}
