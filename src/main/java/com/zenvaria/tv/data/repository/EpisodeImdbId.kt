/*
 * Returns an episode number paired with its IMDb id, checking episodeImdbIdCache before a TMDB
 * call made under the shared limiter, and caches only ids it accepts.
 */
package com.zenvaria.tv.data.repository

import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

/**
 * Looks up the IMDb id of one episode, from the cache or from TMDB under [limiter].
 */
internal suspend fun MediaRepository.episodeImdbId(
    tvId: Int,
    seasonNumber: Int,
    episodeNumber: Int,
    limiter: Semaphore,
): Pair<Int, String>? {
    val key = "tv_${tvId}_s${seasonNumber}_e$episodeNumber"
    (getFromCache<String>(episodeImdbIdCache, key))?.let { return episodeNumber to it }
    val imdbId = limiter.withPermit {
        // An API failure becomes null, and so does an id not starting with "tt" (any case), so
        // neither is cached.
        runCatching {
            tmdbApi.getTvEpisodeExternalIds(tvId, seasonNumber, episodeNumber, apiKey)
                .imdbId?.trim()?.takeIf { it.startsWith("tt", ignoreCase = true) }
        }.getOrNull()
    }
    if (imdbId == null || imdbId.isBlank()) return null
    episodeImdbIdCache[key] = MediaRepository.CacheEntry(imdbId, System.currentTimeMillis())
    return episodeNumber to imdbId
}
