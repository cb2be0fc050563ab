/*
 * Checks two pieces of TV focus logic. The first is a gate that decides, from the key code, the
 * repeat count and the event time, whether a held D-pad key is skipped. The second is the Up and
 * Down moves between details-page sections, which pass over sections whose counts are zero.
 */
package com.zenvaria.tv.ui.focus

import android.view.KeyEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class FocusRulesTest {
    @Test fun heldDpadKeysPassAtMostOncePerIntervalAndAReleaseResetsTheGate() {
        val gate = ArvioDpadRepeatGate()
        // A first press (repeat 0) always passes.
        assertFalse(gate.shouldSkip(KeyEvent.KEYCODE_DPAD_DOWN, 0, 1_000L))
        // A repeat only 30 ms after the last pass is skipped.
        assertTrue(gate.shouldSkip(KeyEvent.KEYCODE_DPAD_DOWN, 1, 1_030L))
        // A repeat 100 ms after the last pass gets through again.
        assertFalse(gate.shouldSkip(KeyEvent.KEYCODE_DPAD_DOWN, 2, 1_100L))
        // Another key is a fresh press.
        assertFalse(gate.shouldSkip(KeyEvent.KEYCODE_DPAD_RIGHT, 3, 1_110L))
        gate.reset()
        // After reset, even a repeat (count 1) only 10 ms later passes.
        assertFalse(gate.shouldSkip(KeyEvent.KEYCODE_DPAD_RIGHT, 1, 1_120L))
    }

    @Test fun upAndDownSkipDetailsRowsWithNothingInThem() {
        val movie = DetailsSectionContent(
            maxEpisodes = 0, maxSeasons = 0, maxEpisodeRows = 0, maxCast = 5, maxReviews = 0,
            maxSimilar = 8, maxCollection = 0, maxButtonIndex = 3, isTvShow = false, showEpisodeRatings = false,
        )
        // The zero season and episode counts make Down from the buttons land on the cast.
        assertEquals(FocusSection.CAST, moveDownSection(FocusSection.BUTTONS, movie))
        assertEquals(FocusSection.SIMILAR, moveDownSection(FocusSection.CAST, movie))
        // Down from the last filled section stays where it is.
        assertEquals(FocusSection.SIMILAR, moveDownSection(FocusSection.SIMILAR, movie))
        assertEquals(FocusSection.BUTTONS, moveUpSection(FocusSection.CAST, movie))

        val show = movie.copy(maxEpisodes = 10, maxSeasons = 2, maxEpisodeRows = 1, isTvShow = true, showEpisodeRatings = true)
        // Once seasons exist, Down from the buttons stops on them.
        assertEquals(FocusSection.SEASONS, moveDownSection(FocusSection.BUTTONS, show))
        // With episode ratings shown, Down from the episodes reaches the ratings row.
        assertEquals(FocusSection.RATINGS, moveDownSection(FocusSection.EPISODES, show))
    }
}
