package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.data.model.MediaType

/**
 * Skip-interval fetch for TV episodes. Resolves the IMDb id from the current value,
 * the repository cache or the external ids, and caches a newly resolved one.
 * A failure is handed to the handler that [childFailed] returns for "skipIntervals".
 */
internal suspend fun PlayerViewModel.loadMediaSkipIntervals(
    mediaType: MediaType,
    mediaId: Int,
    seasonNumber: Int?,
    episodeNumber: Int?,
    childFailed: (String) -> (Throwable) -> Unit,
) {
    runCatching {
        if (mediaType != MediaType.TV || seasonNumber == null || episodeNumber == null) {
            // Returns normally, so a skipped movie or incomplete episode reaches no handler.
            return@runCatching
        }
        val cachedImdb = currentImdbId ?: mediaRepository.getCachedImdbId(mediaType, mediaId)
        // External ids are resolved only when neither the field nor the repository cache has an
        // id.
        val imdbId = cachedImdb ?: resolveExternalIds(mediaType, mediaId).imdbId
        if (!imdbId.isNullOrBlank()) {
            // Later VOD and home-server appends read this field.
            currentImdbId = imdbId
            // Only an id from resolveExternalIds is written to the repository cache.
            if (cachedImdb == null) {
                mediaRepository.cacheImdbId(mediaType, mediaId, imdbId)
            }
            fetchSkipIntervals(imdbId, seasonNumber, episodeNumber)
        }
    }.onFailure(childFailed("skipIntervals"))
}
