/*
 * Fetches skip intervals only for a TV item with a season, an episode and a non-blank imdbId.
 */
package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.data.model.MediaType

private suspend fun PlayerViewModel.fetchSkipIntervalsStep(
    mediaType: MediaType,
    season: Int?,
    episode: Int?,
    imdbId: String?
) {
    // Any other combination does nothing.
    if (mediaType == MediaType.TV && season != null && episode != null && !imdbId.isNullOrBlank()) {
        fetchSkipIntervals(imdbId, season, episode)
    }
}
