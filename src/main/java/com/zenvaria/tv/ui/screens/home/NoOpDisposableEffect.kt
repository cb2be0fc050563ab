/*
 * Disposable effect result whose cleanup does nothing, for effects that need no teardown.
 */
package com.zenvaria.tv.ui.screens.home

import androidx.compose.runtime.DisposableEffectResult

private class NoOpDisposableEffect : DisposableEffectResult {
    override fun dispose() = Unit
}
