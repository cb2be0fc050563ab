/*
 * Re-enables a failed source and sets it IDLE after a cooldown: 5 s after its first failure, 30 s
 * after any later one.
 */
package com.zenvaria.tv.ui.screens.player.preview

import kotlinx.coroutines.delay

internal class FailureRecovery(
    private val failureCount: Int,
    private val provider: SeekPreviewFrameProvider,
    private val source: SeekPreviewFrameProvider.ActiveSource,
) {
    suspend fun run() {
        // Waits out a cooldown, then re-enables the source if no newer failure occurred.
        delay(if (failureCount == 1) 5_000L else 30_000L)
        val generation = failureCount
        synchronized(provider.lock) {
            // A newer failure raises source.failures, so a stale run (captured 1, now 2) leaves
            // the source unavailable.
            if (!provider.closed && provider.active === source && source.failures == generation) {
                source.unavailable = false
                provider.updateStatus(source, SeekPreviewState.IDLE)
            }
        }
    }
}
