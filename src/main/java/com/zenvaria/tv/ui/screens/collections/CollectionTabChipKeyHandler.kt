/*
 * Returns true only for a key-down of the D-pad Up key; key-up events and all other keys give
 * false.
 */
package com.zenvaria.tv.ui.screens.collections

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

object CollectionTabChipKeyHandler {
    operator fun invoke(event: KeyEvent): Boolean {
        return event.type == KeyEventType.KeyDown && event.key == Key.DirectionUp
    }
}
