/*
 * Cleans up Home's input layer when its disposable effect leaves composition. It cancels any
 * pending back-hold job, then cancels the back-press tracker.
 */
package com.zenvaria.tv.ui.screens.home

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Job

internal class HomeInputLayerOnDispose(
    private val backPress: HomeBackPress,
    private val backHoldJob: MutableState<Job?>,
) : DisposableEffectResult {
    override fun dispose() {
        backHoldJob.value?.cancel()
        backPress.cancel()
    }
}
