/*
 * Prewarms up to limit streams at once, skipping streams without a URL or rejected by
 * canPrewarmWithoutSideEffects, and returns one Result per attempt in order.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.StreamSource
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

internal suspend fun StreamRepository.prewarmStreamsForPlaybackLimited(
    streams: List<StreamSource>,
    limit: Int,
    allowNetworkWarmup: Boolean
): List<Result<StreamSource>> = coroutineScope {
    // A negative limit is clamped to 0, so nothing runs.
    streams
        .asSequence()
        .filter { !it.url.isNullOrBlank() && canPrewarmWithoutSideEffects(it) }
        .take(limit.coerceAtLeast(0))
        .map { stream ->
            async {
                // runCatching keeps one failure from failing the awaitAll.
                runCatching {
                    prewarmStreamForPlayback(stream, allowNetworkWarmup)
                }
            }
        }
        .toList()
        .awaitAll()
}
