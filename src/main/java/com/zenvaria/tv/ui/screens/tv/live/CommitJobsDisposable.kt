package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.DisposableEffectResult

import kotlinx.coroutines.Job

/**
 * Cancels the pending focus-commit and mobile-scroll-commit jobs on dispose.
 */
class CommitJobsDisposable(
    private val focusCommitJob: Array<Job?>,
    private val mobileScrollCommitJob: Array<Job?>
) : DisposableEffectResult {
    /**
     * Each holder is a one-slot array, and an empty slot means there is no pending job.
     */
    override fun dispose() {
        focusCommitJob[0]?.cancel()
        mobileScrollCommitJob[0]?.cancel()
    }
}
