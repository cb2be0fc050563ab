package com.zenvaria.tv.ui.screens.settings

import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

// Focus indices: 0 dismiss, 1 use email and password.
private class CloudPairKeyHandler(
    private val onDismiss: () -> Unit,
    private val onUseEmailPassword: () -> Unit,
    private val focusedIndex: MutableIntState
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        if (keyEvent.type != KeyEventType.KeyDown) return false
        return when (keyEvent.key) {
            Key.Back, Key.Escape -> {
                onDismiss()
                true
            }
            Key.DirectionLeft -> {
                // The two buttons are set directly rather than stepped, so repeated presses stay
                // on the same one.
                focusedIndex.intValue = 0
                true
            }
            Key.DirectionRight -> {
                focusedIndex.intValue = 1
                true
            }
            Key.Enter, Key.DirectionCenter -> {
                // Any index other than 0 or 1 leaves Enter unconsumed.
                when (focusedIndex.intValue) {
                    0 -> {
                        onDismiss()
                        true
                    }
                    1 -> {
                        onUseEmailPassword()
                        true
                    }
                    else -> false
                }
            }
            else -> false
        }
    }
}
