/*
 * Empty disposal result returned by effects that have nothing to undo.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.compose.runtime.DisposableEffectResult

class NoOpDisposableResult2 : DisposableEffectResult {
    override fun dispose() {}
}
