/*
 * Gives the paged channel count once paged channels are ready, otherwise zero.
 */
package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.ui.screens.tv.TvViewModel

suspend fun pagedChannelTotal(viewModel: TvViewModel): Int {
    return if (viewModel.iptvRepository.pagedChannelsReady())
        viewModel.iptvRepository.pagedChannelCount(null)
    else
        0
}
