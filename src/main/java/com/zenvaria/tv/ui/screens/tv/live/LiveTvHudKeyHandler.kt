package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type

/**
 * Key handler for the player HUD: pokes the HUD on key presses while
 * it is visible and never consumes the key.
 */
internal class LiveTvHudKeyHandler(
    private val isHudVisibleState: MutableState<Boolean>,
    private val hudPokeSignalState: MutableState<Int>,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean = handleTvHudKey(event)

    private fun handleTvHudKey(event: KeyEvent): Boolean {
        // Only KeyDown pokes, so each press and release counts once.
        if (event.type != KeyEventType.KeyDown) return false
        // When the HUD is visible, any key pokes it; keys always bubble on.
        if (isHudVisibleState.value) {
            // A hidden HUD is not woken by this handler. Only a visible one has its timer kept
            // alive.
            hudPokeSignalState.value = hudPokeSignalState.value + 1
        }
        // Never consuming lets the same key still reach the fullscreen handler.
        return false
    }
}
