/*
 * Handles remote keys on one day cell of the calendar grid. Confirm keys open the selected day.
 * Left and right step one day, and up and down step one week. Vertical moves stay inside the shown
 * month: going up out of the month sends focus to the month button, and going down out of it opens
 * the selected day.
 */
package com.zenvaria.tv.ui.screens.watchlist.calendar

import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import com.zenvaria.tv.ui.focus.mirrorHorizontalForRtl
import java.time.LocalDate
import java.time.YearMonth

internal class LibraryCalendarDayKeyHandler(
    private val isRtl: Boolean,
    private val openSelectedDay: State<() -> Unit>,
    private val selectAndFocus: (LocalDate) -> Unit,
    private val date: LocalDate,
    private val currentMonth: State<YearMonth>,
    private val monthButton: FocusRequester,
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
            // Before matching, the key is passed through mirrorHorizontalForRtl with isRtl, so the
            // checks below see the mirrored key.
            val key = keyEvent.key.mirrorHorizontalForRtl(isRtl)
            // Confirm keys are always consumed; the day only opens on key up.
            if (key == Key.Enter || key == Key.DirectionCenter || key == Key.NumPadEnter) {
                if (keyEvent.type == KeyEventType.KeyUp) openSelectedDay.value()
                return true
            }
            // Arrow keys act only on key down; every other event type is left unconsumed for other
            // handlers.
            if (keyEvent.type != KeyEventType.KeyDown) return false
            when (key) {
                // Left and right are not bounded by the month, so from the first of a month Left
                // selects the last day of the previous month.
                Key.DirectionLeft -> { selectAndFocus(date.minusDays(1)); return true }
                Key.DirectionRight -> { selectAndFocus(date.plusDays(1)); return true }
                Key.DirectionUp -> {
                    val previousWeek = date.minusWeeks(1)
                    // currentMonth is read when the key arrives, not when the handler was built;
                    // e.g. from the 5th, one week back lands in the previous month, so focus goes
                    // to the month button.
                    if (YearMonth.from(previousWeek) != currentMonth.value) monthButton.requestFocus()
                    else selectAndFocus(previousWeek)
                    return true
                }
                Key.DirectionDown -> {
                    val nextWeek = date.plusWeeks(1)
                    // From the 28th of a 31-day month, one week forward is the 4th of the next
                    // month, so the selected day opens instead of selecting that date.
                    if (YearMonth.from(nextWeek) != currentMonth.value) openSelectedDay.value()
                    else selectAndFocus(nextWeek)
                    return true
                }
                else -> return false
            }
        }
}
