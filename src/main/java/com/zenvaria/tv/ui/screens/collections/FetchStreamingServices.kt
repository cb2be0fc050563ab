/*
 * Asks the repository which streaming services offer an item, passing its media type, its id as
 * the TMDB id, and the default locale's country as region.
 */
package com.zenvaria.tv.ui.screens.collections

import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.repository.StreamingServicesResult
import java.util.Locale

internal suspend fun CollectionDetailsViewModel.fetchStreamingServices(
    item: MediaItem
): StreamingServicesResult {
    val region = Locale.getDefault().country
    return mediaRepository.getStreamingServices(
        mediaType = item.mediaType,
        tmdbId = item.id,
        region = region
    )
}
