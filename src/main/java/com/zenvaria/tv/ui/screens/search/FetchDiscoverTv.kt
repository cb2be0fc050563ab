/*
 * Suspend extension that forwards a discover request and genre string to discoverTvFor.
 */
package com.zenvaria.tv.ui.screens.search

import com.zenvaria.tv.data.model.MediaItem

suspend fun SearchViewModel.fetchDiscoverTv(request: SearchViewModel.DiscoverRequest, genres: String): List<MediaItem> =
    discoverTvFor(request, genres)
