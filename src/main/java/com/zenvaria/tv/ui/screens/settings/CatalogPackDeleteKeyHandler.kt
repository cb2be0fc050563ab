/*
 * Handles remote keys for a two-button delete dialog, moving focus between index 0 and 1 and
 * acting on the focused button.
 */
package com.zenvaria.tv.ui.screens.settings

import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/**
 * Key handler for the catalog pack delete confirmation dialog.
 */
internal class CatalogPackDeleteKeyHandler(
    private val onDismiss: () -> Unit,
    private val onConfirm: () -> Unit,
    private val focusedIndex: MutableIntState
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Key-up and other event types pass through unhandled, so each press acts only once.
        if (event.type != KeyEventType.KeyDown) return false
        when (event.key) {
            Key.DirectionLeft -> {
                // Focus stays within 0..1; an arrow pressed at the edge is still consumed.
                if (focusedIndex.intValue > 0) focusedIndex.intValue--
                return true
            }
            Key.DirectionRight -> {
                if (focusedIndex.intValue < 1) focusedIndex.intValue++
                return true
            }
            Key.Enter, Key.DirectionCenter -> {
                // Index 0 confirms the delete; index 1 dismisses.
                if (focusedIndex.intValue == 0) onConfirm() else onDismiss()
                return true
            }
            Key.Back, Key.Escape -> {
                onDismiss()
                return true
            }
        }
        // Unlisted keys return false so other handlers can still receive them.
        return false
    }
}
