/*
 * Prefetches an IPTV episode's VOD resolution for a title as best effort: a blank title does
 * nothing, and failures are logged rather than thrown, so callers need no error handling.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.util.AppLogger
import java.util.concurrent.CancellationException

internal suspend fun StreamRepository.prefetchEpisodeVodSafely(
    title: String,
    season: Int,
    episode: Int,
    imdbId: String?,
    tmdbId: Int?,
    originalTitle: String?
) {
    if (title.isBlank()) return
    try {
        iptvRepository.prefetchEpisodeVodResolution(title, season, episode, imdbId, tmdbId, originalTitle)
    } catch (e: Exception) {
        // Rethrow cancellation so that coroutine cancellation still propagates.
        if (e is CancellationException) throw e
        AppLogger.recordException(
            e,
            mapOf("error_area" to "StreamRepository", "action" to "prefetchEpisodeVod")
        )
    }
}
