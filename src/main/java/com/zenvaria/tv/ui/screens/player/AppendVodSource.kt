package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.data.model.MediaType

/**
 * Appends the VOD source through the background path, 15 seconds after this call.
 */
internal suspend fun PlayerViewModel.appendVodSourceAfterDelay(
    mediaType: MediaType,
    imdbId: String,
    seasonNumber: Int?,
    episodeNumber: Int?
) {
    // Last argument is the delay in milliseconds before the VOD source is appended.
    appendVodSourceInBackground(
        mediaType,
        imdbId,
        seasonNumber,
        episodeNumber,
        15_000L
    )
}
