/*
 * Key handler for the release rail. On an up-arrow key down it sends focus back to the selected
 * day's cell and consumes that event.
 */
package com.zenvaria.tv.ui.screens.watchlist.calendar

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import java.time.LocalDate

internal class RailFocusKeyHandler(
        private val requesters: Map<LocalDate, FocusRequester>,
        private val state: ReleaseCalendarUiState,
    ) : (KeyEvent) -> Boolean {
        override fun invoke(it: KeyEvent): Boolean {
            return when {
                it.type == KeyEventType.KeyDown && it.key == Key.DirectionUp -> {
                    // state.selectedDate is read at event time. If no requester exists for that
                    // date, nothing moves, but the event is still consumed.
                    requesters[state.selectedDate]?.requestFocus()
                    true
                }
                else -> false
            }
        }
    }
