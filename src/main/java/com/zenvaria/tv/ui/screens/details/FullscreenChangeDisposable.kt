/*
 * When the effect is disposed, reports fullscreen as off by calling onFullscreenChanged with
 * false.
 */
package com.zenvaria.tv.ui.screens.details

import androidx.compose.runtime.DisposableEffectResult

private class FullscreenChangeDisposable(
    private val onFullscreenChanged: (Boolean) -> Unit,
) : DisposableEffectResult {
    override fun dispose() {
        onFullscreenChanged(false)
    }
}
