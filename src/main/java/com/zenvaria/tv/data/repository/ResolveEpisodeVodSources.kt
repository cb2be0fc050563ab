/*
 * Looks up IPTV VOD sources for one episode on the IO dispatcher within a clamped time limit.
 * withPartialVodResults supplies a sink, and the IPTV lookup receives it along with the providers
 * enabled for IPTV VOD. Cancellation is rethrown untouched. Other failures are printed and
 * recorded, then rethrown through getOrThrow.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.StreamIntegrationType
import com.zenvaria.tv.data.model.StreamSource
import com.zenvaria.tv.util.AppLogger
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun StreamRepository.resolveEpisodeVodSources(
    timeoutMs: Long,
    title: String,
    season: Int,
    episode: Int,
    imdbId: String?,
    tmdbId: Int?,
    originalTitle: String?,
    providerId: String?,
): List<StreamSource> = withContext(Dispatchers.IO) {
    // Out-of-range timeouts are clamped: 100 becomes 500 ms and 120000 becomes 90000 ms. Values in
    // between pass through unchanged.
    val safeTimeout = timeoutMs.coerceIn(500L, 90_000L)
    withPartialVodResults(safeTimeout) { sink ->
        runCatching {
            // providerId is passed along with the integration type, and enabledProviderIds decides
            // how it narrows the provider list.
            val enabledProviderIds = streamIntegrationRepository.enabledProviderIds(
                StreamIntegrationType.IPTV_VOD,
                providerId,
            )
            iptvRepository.findEpisodeVodSources(
                title,
                season,
                episode,
                imdbId,
                tmdbId,
                true,
                originalTitle,
                sink,
                enabledProviderIds,
            )
        }.onFailure { error ->
            if (error is CancellationException) throw error
            System.err.println("[VOD] resolveEpisodeVodSources failed: ${error.message}")
            // The report records only whether season and episode are positive, not their values.
            AppLogger.recordException(
                error,
                mapOf(
                    "error_area" to "StreamRepository",
                    "source_phase" to "episode_vod_resolution",
                    "season_set" to (season > 0).toString(),
                    "episode_set" to (episode > 0).toString(),
                ),
            )
        }.getOrThrow()
    }
}
