/*
 * A do-nothing disposal result for effects that leave nothing to release.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.compose.runtime.DisposableEffectResult

class NoOpDisposableResult4 : DisposableEffectResult {
    override fun dispose() {}
}
