/*
 * Runs the IPTV VOD cache warm-up as a task that logs failures instead of letting them propagate.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.util.AppLogger
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope

/** Warms the IPTV VOD caches in the background, logging failures. */
internal class WarmVodCachesTask(private val viewModel: HomeViewModel) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            viewModel.iptvRepository.warmVodCachesIfPossible()
        } catch (error: Exception) {
            // Rethrows cancellation so the coroutine still stops when cancelled; only other
            // exceptions are logged and swallowed.
            if (error is CancellationException) throw error
            AppLogger.e(
                "HomeVM",
                "warmVodCachesIfPossible failed",
                error,
            )
        }
    }
}
