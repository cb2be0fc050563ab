/*
 * Fetches full details for an item by calling the repository's movie or TV lookup based on its
 * media type; the when has no else, so a new media type must be handled here.
 */
package com.zenvaria.tv.ui.screens.collections

import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType

internal suspend fun CollectionDetailsViewModel.fetchItemDetails(
    item: MediaItem
): MediaItem {
    return when (item.mediaType) {
        MediaType.MOVIE -> mediaRepository.getMovieDetails(item.id)
        MediaType.TV -> mediaRepository.getTvDetails(item.id)
    }
}
