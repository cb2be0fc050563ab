/*
 * Handles key presses for an input modal that has no toggles and does no keyboard management.
 * Focus indexes 0 until fields.size are fields, fields.size is paste, and fields.size + 1 and + 2
 * are cancel and confirm. Up and Down stay within 0 until totalItems, and Left and Right swap
 * between cancel and confirm. Only key-down events are handled.
 */
package com.zenvaria.tv.ui.screens.settings

import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.ClipboardManager

private class InputModalLegacyKeyHandler(
    private val onDismiss: () -> Unit,
    private val totalItems: Int,
    private val fields: List<InputField>,
    private val clipboardManager: ClipboardManager,
    private val onConfirm: () -> Unit,
    private val focusedIndex: MutableIntState
) : Function1<KeyEvent, Boolean> {

    override fun invoke(event: KeyEvent): Boolean {
        if (event.type != KeyEventType.KeyDown) return false

        return when (event.key) {
            Key.Back, Key.Escape -> {
                // Back dismisses at once, since there is no soft keyboard to close first.
                onDismiss()
                true
            }

            Key.DirectionUp -> {
                if (focusedIndex.intValue > 0) {
                    focusedIndex.intValue = focusedIndex.intValue - 1
                }
                true
            }

            Key.DirectionDown -> {
                if (focusedIndex.intValue < totalItems - 1) {
                    focusedIndex.intValue = focusedIndex.intValue + 1
                }
                true
            }

            Key.DirectionLeft -> {
                if (focusedIndex.intValue == fields.size + 2) {
                    focusedIndex.intValue = fields.size + 1
                }
                true
            }

            Key.DirectionRight -> {
                if (focusedIndex.intValue == fields.size + 1) {
                    focusedIndex.intValue = fields.size + 2
                }
                true
            }

            Key.Enter, Key.DirectionCenter -> {
                if (focusedIndex.intValue == fields.size) {
                    val clipboardText = clipboardManager.getText()?.text
                    // Paste goes into the second field when there are at least two, otherwise the
                    // first. For example, 3 fields target index 1 and 1 field targets index 0.
                    val targetIndex = if (fields.size > 1) 1 else 0
                    // Null clipboard text changes nothing. With no fields, targetIndex 0 fails the
                    // size check, so nothing is written.
                    if (clipboardText != null && fields.size > targetIndex) {
                        fields[targetIndex].onValueChange(clipboardText)
                    }
                    true
                } else if (focusedIndex.intValue == fields.size + 1) {
                    onDismiss()
                    true
                } else if (focusedIndex.intValue == fields.size + 2) {
                    onConfirm()
                    true
                } else {
                    // Field indexes land here, so Enter on a field is left unconsumed.
                    false
                }
            }

            else -> false
        }
    }
}
