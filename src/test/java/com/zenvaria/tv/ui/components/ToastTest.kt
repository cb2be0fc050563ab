/*
 * Shows a success Toast under a manually driven clock. Checks that it is visible early and gone
 * once its duration has passed; disappearing relies on onDismiss flipping visible.
 */
package com.zenvaria.tv.ui.components

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import com.zenvaria.tv.ui.screens.home.ToastType
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ToastTest {
    @get:Rule val rule = createComposeRule()

    @Test fun showsTheMessageThenHidesItselfAfterItsDuration() {
        // With auto-advance off, time moves only through advanceTimeBy, so each check happens at a
        // known instant.
        rule.mainClock.autoAdvance = false
        rule.setContent {
            var visible by remember { mutableStateOf(true) }
            Toast(message = "Added to watchlist", type = ToastType.SUCCESS, visible = visible, onDismiss = { visible = false }, durationMs = 2000L)
        }
        rule.mainClock.advanceTimeBy(500L)
        rule.onNodeWithText("Added to watchlist").assertIsDisplayed()
        // ToastType.SUCCESS gives the node the tag toast_success.
        rule.onNodeWithTag("toast_success").assertIsDisplayed()

        // 500 + 2500 = 3000 ms, past the 2000 ms duration, so onDismiss has cleared visible.
        rule.mainClock.advanceTimeBy(2500L)
        rule.onNodeWithText("Added to watchlist").assertDoesNotExist()
    }
}
