/*
 * Fetches the group counts of the paged playlist from the view model's repository.
 */
package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.ui.screens.tv.TvViewModel

suspend fun freshGroupCounts(viewModel: TvViewModel) = viewModel.iptvRepository.pagedPlaylistGroupCounts()
