/*
 * On disposal, stops any pending program-action lookup, invalidates its guard, then reports
 * fullscreen as off through the callback.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.DisposableEffectResult

import kotlinx.coroutines.Job

class ProgramActionLookupDisposable(
    private val programActionLookupJob: Array<Job?>,
    private val programActionLookupGuard: EpgVodLookupGuard,
    private val onFullscreenChanged: (Boolean) -> Unit
) : DisposableEffectResult {
    override fun dispose() {
        // Slot 0 holds the current job, and null means none is pending.
        programActionLookupJob[0]?.cancel()
        programActionLookupGuard.invalidate()
        onFullscreenChanged(false)
    }
}
