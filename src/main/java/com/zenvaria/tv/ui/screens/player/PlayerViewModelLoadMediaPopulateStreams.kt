package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.data.model.MediaType
import kotlinx.coroutines.delay

/**
 * Stream auto-population for the provided URL, started after a short delay.
 * A failure is handed to the handler that [childFailed] returns for "populateStreams".
 */
internal suspend fun PlayerViewModel.loadMediaPopulateStreams(
    mediaType: MediaType,
    mediaId: Int,
    seasonNumber: Int?,
    episodeNumber: Int?,
    providedImdbId: String?,
    resolvedProvidedUrl: String?,
    childFailed: (String) -> (Throwable) -> Unit,
) {
    // The 1500 ms wait sits outside runCatching, so a cancellation during it propagates instead of
    // reaching the "populateStreams" handler.
    delay(1500)
    runCatching {
        // A null resolvedProvidedUrl or IMDb id is passed through unchanged.
        populateStreamsForProvidedUrl(
            mediaType = mediaType,
            mediaId = mediaId,
            seasonNumber = seasonNumber,
            episodeNumber = episodeNumber,
            imdbId = providedImdbId,
            currentUrl = resolvedProvidedUrl
        )
    }.onFailure(childFailed("populateStreams"))
}
