package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.data.model.MediaType

/**
 * VOD stream append for the current IMDb id, bounded by a 15 second budget.
 * A failure is handed to the handler that [childFailed] returns for "vodAppend".
 */
internal suspend fun PlayerViewModel.loadMediaVodAppend(
    mediaType: MediaType,
    seasonNumber: Int?,
    episodeNumber: Int?,
    childFailed: (String) -> (Throwable) -> Unit,
) {
    runCatching {
        // Reads currentImdbId at call time, and may get null. Its budget is 15 s, against 20 s for
        // the home-server append.
        appendVodSourceInBackground(
            mediaType = mediaType,
            imdbId = currentImdbId,
            seasonNumber = seasonNumber,
            episodeNumber = episodeNumber,
            budgetMs = 15_000L
        )
    }.onFailure(childFailed("vodAppend"))
}
