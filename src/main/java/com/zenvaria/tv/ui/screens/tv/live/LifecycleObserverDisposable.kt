/*
 * Detaches one lifecycle observer from its owner's lifecycle when the Compose effect is disposed
 * or restarted.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleOwner

import androidx.lifecycle.LifecycleObserver

class LifecycleObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val obs: LifecycleObserver
) : DisposableEffectResult {
    override fun dispose() = lifecycleOwner.lifecycle.removeObserver(obs)
}
