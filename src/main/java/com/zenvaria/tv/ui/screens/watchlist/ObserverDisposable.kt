/*
 * Returned from a DisposableEffect so the lifecycle observer is detached when the effect leaves
 * composition or its keys change.
 */
package com.zenvaria.tv.ui.screens.watchlist

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver

/** Removes [observer] from [lifecycle] when disposed. */
class ObserverDisposable(
    private val lifecycle: Lifecycle,
    private val observer: LifecycleObserver,
) : DisposableEffectResult {
    override fun dispose() = lifecycle.removeObserver(observer)
}
