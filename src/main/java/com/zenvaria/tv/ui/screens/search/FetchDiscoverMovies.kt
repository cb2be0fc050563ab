/*
 * Suspend extension that forwards a discover request and genre string to discoverMoviesFor.
 */
package com.zenvaria.tv.ui.screens.search

import com.zenvaria.tv.data.model.MediaItem

suspend fun SearchViewModel.fetchDiscoverMovies(request: SearchViewModel.DiscoverRequest, genres: String): List<MediaItem> =
    discoverMoviesFor(request, genres)
