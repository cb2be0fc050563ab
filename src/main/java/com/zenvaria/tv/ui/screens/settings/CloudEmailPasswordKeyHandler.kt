package com.zenvaria.tv.ui.screens.settings

import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

// Focus indices: 2 cancel, 3 sign in, 4 create account, 5 privacy.
private class CloudEmailPasswordKeyHandler(
    private val onDismiss: () -> Unit,
    private val onSignIn: () -> Unit,
    private val onCreateAccount: () -> Unit,
    private val onOpenPrivacy: () -> Unit,
    private val focusedIndex: MutableIntState
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        // Only KeyDown is handled. KeyUp and other types return false and pass on.
        if (keyEvent.type != KeyEventType.KeyDown) return false
        return when (keyEvent.key) {
            Key.Back, Key.Escape -> {
                onDismiss()
                true
            }
            Key.DirectionUp -> {
                // Cancel, sign in and create account (2 to 4) all go up to 1. Privacy (5) goes
                // back to sign in. Index 0 stays put.
                focusedIndex.intValue = when (focusedIndex.intValue) {
                    1 -> 0
                    2, 3, 4 -> 1
                    5 -> 3
                    else -> focusedIndex.intValue
                }
                true
            }
            Key.DirectionDown -> {
                focusedIndex.intValue = when (focusedIndex.intValue) {
                    0 -> 1
                    1 -> 2
                    // Any button in the row moves down to privacy. Index 5 stays put.
                    2, 3, 4 -> 5
                    else -> focusedIndex.intValue
                }
                true
            }
            Key.DirectionLeft -> {
                // Left and right move only within the 2 to 4 row and stop at its ends, with no
                // wrap.
                focusedIndex.intValue = when (focusedIndex.intValue) {
                    3 -> 2
                    4 -> 3
                    else -> focusedIndex.intValue
                }
                true
            }
            Key.DirectionRight -> {
                focusedIndex.intValue = when (focusedIndex.intValue) {
                    2 -> 3
                    3 -> 4
                    else -> focusedIndex.intValue
                }
                true
            }
            Key.Enter, Key.DirectionCenter -> {
                // Enter on 0 or 1 returns false, so the event is left for the focused field.
                when (focusedIndex.intValue) {
                    2 -> {
                        onDismiss()
                        true
                    }
                    3 -> {
                        onSignIn()
                        true
                    }
                    4 -> {
                        onCreateAccount()
                        true
                    }
                    5 -> {
                        onOpenPrivacy()
                        true
                    }
                    else -> false
                }
            }
            else -> false
        }
    }
}
