/*
 * Calls release on the player engine when the owning Compose effect is disposed.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.compose.runtime.DisposableEffectResult

import com.zenvaria.tv.ui.screens.player.engine.PlayerEngine

class ReleasePlayerEngineResult(
    private val playerEngine: PlayerEngine
) : DisposableEffectResult {
    override fun dispose() {
        playerEngine.release()
    }
}
