/*
 * Handles remote keys for a pack import dialog whose loading flag, error and pending pack are
 * fixed when the handler is built, so it sees those values only as they were then.
 */
package com.zenvaria.tv.ui.screens.settings

import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

import com.zenvaria.tv.data.model.CatalogPackManifest

/**
 * Key handler for the catalog pack import confirmation dialog.
 */
internal class CatalogPackImportKeyHandler(
    private val onDismiss: () -> Unit,
    private val isLoading: Boolean,
    private val error: String?,
    private val pendingPack: CatalogPackManifest?,
    private val onConfirm: (CatalogPackManifest) -> Unit,
    private val focusedIndex: MutableIntState
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        if (event.type != KeyEventType.KeyDown) return false
        when (event.key) {
            Key.DirectionLeft -> {
                // Left and right move focus between index 0 and 1, clamped at the ends.
                if (focusedIndex.intValue > 0) focusedIndex.intValue--
                return true
            }
            Key.DirectionRight -> {
                if (focusedIndex.intValue < 1) focusedIndex.intValue++
                return true
            }
            Key.Enter, Key.DirectionCenter -> {
                // While loading, Enter is consumed and does nothing.
                if (!isLoading) {
                    // An error takes precedence: Enter dismisses whichever button is focused.
                    if (error != null) {
                        onDismiss()
                    } else if (pendingPack != null) {
                        // Index 0 imports the pending pack and 1 dismisses; with neither an error
                        // nor a pack, Enter does nothing.
                        if (focusedIndex.intValue == 0) onConfirm(pendingPack) else onDismiss()
                    }
                }
                return true
            }
            Key.Back, Key.Escape -> {
                // Back and Escape dismiss even during loading.
                onDismiss()
                return true
            }
        }
        return false
    }
}
