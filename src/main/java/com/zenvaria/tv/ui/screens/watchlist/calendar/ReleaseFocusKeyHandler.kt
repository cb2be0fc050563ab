/*
 * Preview key handler on each release card. An up-arrow key down moves focus to the selected day's
 * cell and is consumed; every other event passes through.
 */
package com.zenvaria.tv.ui.screens.watchlist.calendar

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import java.time.LocalDate

internal class ReleaseFocusKeyHandler(
    private val requesters: Map<LocalDate, FocusRequester>,
    private val state: ReleaseCalendarUiState,
) : (KeyEvent) -> Boolean {
    override fun invoke(it: KeyEvent): Boolean {
        when {
            it.type == KeyEventType.KeyDown && it.key == Key.DirectionUp -> {
                // If requesters has no entry for the selected date, focus stays on the card, yet
                // the key is still reported as handled.
                requesters[state.selectedDate]?.requestFocus()
                return true
            }
            else -> return false
        }
    }
}
