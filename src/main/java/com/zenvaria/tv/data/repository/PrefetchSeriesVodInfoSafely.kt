/*
 * Prefetches IPTV series info for a show as best effort: a blank title is skipped, and any failure
 * other than cancellation is recorded through AppLogger instead of thrown.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.util.AppLogger
import java.util.concurrent.CancellationException

internal suspend fun StreamRepository.prefetchSeriesVodInfoSafely(
    title: String,
    imdbId: String?,
    tmdbId: Int?,
    originalTitle: String?
) {
    if (title.isBlank()) return
    try {
        iptvRepository.prefetchSeriesInfoForShow(title, imdbId, tmdbId, originalTitle)
    } catch (e: Exception) {
        // Cancellation must escape so the coroutine stops.
        if (e is CancellationException) throw e
        AppLogger.recordException(
            e,
            mapOf("error_area" to "StreamRepository", "action" to "prefetchSeriesVodInfo")
        )
    }
}
