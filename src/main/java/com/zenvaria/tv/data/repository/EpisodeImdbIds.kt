package com.zenvaria.tv.data.repository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Semaphore

/**
 * Resolves IMDb ids for the given episodes concurrently, at most 8 lookups at a time.
 */
internal suspend fun MediaRepository.episodeImdbIds(
    episodeNumbers: List<Int>,
    tvId: Int,
    seasonNumber: Int,
): Map<Int, String> = coroutineScope {
    // Each call gets its own limiter, so the cap of 8 does not apply across separate calls.
    val limiter = Semaphore(8)
    // Duplicates are removed first so each episode is fetched once. Episodes with no id are absent
    // from the map.
    episodeNumbers.distinct().map { episodeNumber ->
        async(Dispatchers.IO) { episodeImdbId(tvId, seasonNumber, episodeNumber, limiter) }
    }.awaitAll().filterNotNull().toMap()
}
