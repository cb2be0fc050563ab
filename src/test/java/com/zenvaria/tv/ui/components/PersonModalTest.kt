/*
 * Drives PersonModal with D-pad keys sent to its person_modal node. Checks that focus moves along
 * the known-for titles and stops at the last one, that Enter reports the focused title's type and
 * id, and that Back calls onClose.
 */
package com.zenvaria.tv.ui.components

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.model.PersonDetails
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PersonModalTest {
    @get:Rule val rule = createComposeRule()

    @OptIn(ExperimentalTestApi::class)
    @Test fun dpadWalksKnownForAndEnterOpensTheFocusedTitle() {
        val person = PersonDetails(
            id = 31,
            name = "Mara Quill",
            biography = "Stage and screen actor.",
            knownFor = listOf(
                MediaItem(id = 101, title = "Salt Road", mediaType = MediaType.MOVIE),
                MediaItem(id = 202, title = "Glass Tide", mediaType = MediaType.TV),
                MediaItem(id = 303, title = "Low Orbit", mediaType = MediaType.MOVIE),
            ),
        )
        val opened = mutableListOf<Pair<MediaType, Int>>()
        var closed = false
        rule.setContent {
            PersonModal(visible = true, person = person, isLoading = false, onClose = { closed = true },
                onMediaClick = { type, id -> opened += type to id })
        }
        rule.onNodeWithText("Known for").assertExists()
        // Focus starts on the first title: two Right presses reach the third, the third press
        // stays there, and Left returns to the second.
        rule.onNodeWithTag("person_modal").performKeyInput {
            pressKey(Key.DirectionRight)
            pressKey(Key.DirectionRight)
            pressKey(Key.DirectionRight) // stays on the last title
            pressKey(Key.DirectionLeft)
            pressKey(Key.Enter)
        }
        // The second title is the TV entry with id 202.
        assertEquals(listOf(MediaType.TV to 202), opened)

        // Back reaches onClose, which sets closed.
        rule.onNodeWithTag("person_modal").performKeyInput { pressKey(Key.Back) }
        assertEquals(true, closed)
    }
}
