/*
 * Starts the background step that appends home-server sources, passing all identifiers unchanged
 * and fixing budgetMs at 20,000 ms.
 */
package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.data.model.MediaType

private suspend fun PlayerViewModel.appendHomeServerStep(
    mediaType: MediaType,
    imdbId: String?,
    season: Int?,
    episode: Int?
) {
    appendHomeServerSourcesInBackground(
        mediaType = mediaType,
        imdbId = imdbId,
        season = season,
        episode = episode,
        budgetMs = 20_000L,
    )
}
