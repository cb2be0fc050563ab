/*
 * Handles remote key presses for a person modal. Back or Escape closes it, Left and Right move a
 * focused index through the person's known-for list, and Enter or Center opens the focused item.
 * Only key-down events are acted on, so key-up events and other keys return false. The index is a
 * MutableIntState, so changing it here recomposes whatever reads it.
 */
package com.zenvaria.tv.ui.components

import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.model.PersonDetails

internal class PersonModalKeyHandler(
    private val onClose: () -> Unit,
    private val isRtl: Boolean,
    private val person: PersonDetails?,
    private val focusedKnownForIndex: MutableIntState,
    private val onMediaClick: (MediaType, Int) -> Unit,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        var handled = false
        if (event.type == KeyEventType.KeyDown) {
            val key = event.key
            // With no person or no known-for list, lastIndex is 0 and the index cannot move. With
            // five items it is 4.
            val lastIndex = (person?.knownFor?.size ?: 1) - 1
            if (key == Key.Back || key == Key.Escape) {
                onClose()
                handled = true
            } else if (key == Key.DirectionLeft) {
                // In right-to-left layouts Left raises the index and Right lowers it. Both
                // directions clamp to 0..lastIndex.
                if (isRtl) {
                    if (focusedKnownForIndex.intValue < lastIndex) {
                        focusedKnownForIndex.intValue = focusedKnownForIndex.intValue + 1
                    }
                } else if (focusedKnownForIndex.intValue > 0) {
                    focusedKnownForIndex.intValue = focusedKnownForIndex.intValue - 1
                }
                handled = true
            } else if (key == Key.DirectionRight) {
                if (isRtl) {
                    if (focusedKnownForIndex.intValue > 0) {
                        focusedKnownForIndex.intValue = focusedKnownForIndex.intValue - 1
                    }
                } else if (focusedKnownForIndex.intValue < lastIndex) {
                    focusedKnownForIndex.intValue = focusedKnownForIndex.intValue + 1
                }
                handled = true
            } else if (key == Key.Enter || key == Key.DirectionCenter) {
                // getOrNull stops a missing list or a stale index from throwing. The key still
                // counts as handled when nothing opens.
                val item: MediaItem? = person?.knownFor?.getOrNull(focusedKnownForIndex.intValue)
                if (item != null) {
                    onMediaClick(item.mediaType, item.id)
                }
                handled = true
            }
        }
        return handled
    }
}
