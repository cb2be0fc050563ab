/*
 * Returned from a DisposableEffect. When the effect leaves composition or its keys change, dispose
 * removes the observer from the given lifecycle.
 */
package com.zenvaria.tv.ui.screens.watchlist.calendar

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver

internal class LifecycleObserverDisposable(
        private val lifecycle: Lifecycle,
        private val observer: LifecycleObserver,
    ) : DisposableEffectResult {
        override fun dispose() {
            lifecycle.removeObserver(observer)
        }
    }
