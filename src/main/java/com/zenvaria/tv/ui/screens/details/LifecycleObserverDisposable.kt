package com.zenvaria.tv.ui.screens.details

import androidx.compose.runtime.DisposableEffectResult
import unnamed.fi3
import unnamed.ii3

/**
 * Removes the observer on dispose so it does not outlive the composition that added it.
 */
private class LifecycleObserverDisposable(
    private val lifecycleOwner: ii3,
    private val observer: fi3,
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
