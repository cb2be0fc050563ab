/*
 * Serves as a DisposableEffect result that detaches the given observer from the owner's lifecycle
 * when the effect leaves composition or restarts.
 */
package com.zenvaria.tv.ui.screens.collections

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner

private class LifecycleObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleObserver,
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
