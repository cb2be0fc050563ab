/*
 * Effect result that detaches the observer from its lifecycle when Compose disposes the effect, so
 * the observer is not left registered afterwards.
 */
package com.zenvaria.tv.ui.screens.search

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver

internal class LifecycleObserverDisposer(
    private val lifecycle: Lifecycle,
    private val observer: LifecycleObserver
) : DisposableEffectResult {
    override fun dispose() {
        lifecycle.removeObserver(observer)
    }
}
