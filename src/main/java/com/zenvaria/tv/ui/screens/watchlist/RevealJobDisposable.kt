package com.zenvaria.tv.ui.screens.watchlist

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Job

/** Cancels the pending reveal job, if any, when disposed. */
class RevealJobDisposable(
    private val revealJob: MutableState<Job?>,
) : DisposableEffectResult {
    override fun dispose() {
        // A null job means no reveal is pending. The state is not cleared afterwards, so it still
        // holds the cancelled job.
        revealJob.value?.cancel()
    }
}
