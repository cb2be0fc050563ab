package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.data.model.MediaType

/**
 * Home-server stream append for the current IMDb id, bounded by a 20 second budget.
 * A failure is handed to the handler that [childFailed] returns for "homeServerAppend".
 */
internal suspend fun PlayerViewModel.loadMediaHomeServerAppend(
    mediaType: MediaType,
    seasonNumber: Int?,
    episodeNumber: Int?,
    childFailed: (String) -> (Throwable) -> Unit,
) {
    runCatching {
        // currentImdbId is read when this runs, so it may still be null if nothing has set it yet.
        appendHomeServerSourcesInBackground(
            mediaType = mediaType,
            imdbId = currentImdbId,
            seasonNumber = seasonNumber,
            episodeNumber = episodeNumber,
            budgetMs = 20_000L
        )
    }.onFailure(childFailed("homeServerAppend"))
}
