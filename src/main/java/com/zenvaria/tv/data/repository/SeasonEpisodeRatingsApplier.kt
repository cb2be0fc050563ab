/*
 * Requests IMDb ratings only for episodes with blank ratings, then merges the results into the
 * cached season list, or into the given list when nothing is cached.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.Episode

/**
 * Fills in missing episode IMDb ratings for a season, refreshes the season cache, then notifies UI observers.
 */
internal suspend fun MediaRepository.applySeasonEpisodeRatings(
    episodes: List<Episode>,
    tvId: Int,
    seasonNumber: Int,
    cacheKey: String
) {
    val withRatings = episodes.filter { it.imdbRating.isBlank() }
    val ratingsByEpisode = getSeasonEpisodeImdbRatings(
        tvId,
        seasonNumber,
        withRatings.map { it.episodeNumber }
    )
    // No ratings means no cache write and no event.
    if (ratingsByEpisode.isEmpty()) return

    // Starting from the cached copy keeps any entries written since episodes was read; a
    // season-and-episode pair absent from the map stays blank.
    val current = getFromCache(seasonEpisodesCache, cacheKey) ?: episodes
    val updated = current.map { episode ->
        episode.copy(
            imdbRating = episode.imdbRating.ifBlank {
                ratingsByEpisode[episode.seasonNumber to episode.episodeNumber] ?: ""
            }
        )
    }
    seasonEpisodesCache[cacheKey] = MediaRepository.CacheEntry(updated, System.currentTimeMillis())
    _episodeRatingsUpdated.tryEmit(tvId to seasonNumber)
}
