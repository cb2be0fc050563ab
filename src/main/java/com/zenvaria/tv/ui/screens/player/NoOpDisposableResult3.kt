/*
 * Disposal result with an empty dispose, used where no cleanup is needed.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.compose.runtime.DisposableEffectResult

class NoOpDisposableResult3 : DisposableEffectResult {
    override fun dispose() {}
}
