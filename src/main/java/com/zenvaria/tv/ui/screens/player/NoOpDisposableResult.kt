/*
 * A disposal result whose dispose does nothing, for effects needing no cleanup.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.compose.runtime.DisposableEffectResult

class NoOpDisposableResult : DisposableEffectResult {
    override fun dispose() {}
}
