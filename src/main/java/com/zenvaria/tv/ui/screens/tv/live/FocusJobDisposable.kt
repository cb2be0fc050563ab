package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Job

/**
 * Cancels the running focus job and clears the pending channel focus when leaving composition.
 */
class FocusJobDisposable(
    private val focusJobDelegate: MutableState<Job?>,
    private val pendingChannelFocusIdDelegate: MutableState<String?>
) : DisposableEffectResult {
    override fun dispose() {
        // Null means no job is running. The pending id is cleared either way.
        focusJobDelegate.value?.cancel()
        pendingChannelFocusIdDelegate.value = null
    }
}
