/*
 * Renders ListPickerMenu from a PersonalListPicker.State held in Compose state, so each toggle
 * rewrites the state and recomposes the menu. The fixture has one Trakt list that lacks the movie
 * and one MDBList list that holds it. Checks that the title, list names and provider labels are
 * shown, that a click reports the choice as it was before the flip, and that a single provider
 * hides the provider labels.
 */
package com.zenvaria.tv.ui.components

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.repository.PersonalListsRepository.Choice
import com.zenvaria.tv.data.repository.PersonalListsRepository.Provider
import com.zenvaria.tv.data.repository.PersonalListsRepository.UserList
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ListPickerMenuTest {
    @get:Rule val rule = createComposeRule()

    @Test fun showsTheListsWithProviderLabelsAndAClickTogglesOne() {
        val trakt = UserList("trakt:favourites", Provider.TRAKT, "favourites", "favourites", 0)
        val mdb = UserList("mdblist:7", Provider.MDBLIST, "7", "Weekend", 1)
        // Choice's second field says whether the title is already on that list.
        var state by mutableStateOf(
            PersonalListPicker.State("Green Code", MediaType.MOVIE, 603, loading = false, choices = listOf(Choice(trakt, false), Choice(mdb, true)))
        )
        val toggled = mutableListOf<Choice>()
        // onToggle records the choice, then flips contains only on the matching choice, so the
        // recorded value is the pre-click one.
        rule.setContent {
            ListPickerMenu(
                itemTitle = state.itemTitle,
                loading = state.loading,
                choices = state.choices,
                busyKeys = state.busyKeys,
                onToggle = { choice ->
                    toggled += choice
                    state = state.copy(choices = state.choices.map { if (it == choice) it.copy(contains = !it.contains) else it })
                },
                onDismiss = {}
            )
        }
        rule.onNodeWithText("Green Code").assertIsDisplayed()
        rule.onNodeWithText("Weekend").assertIsDisplayed()
        // With lists from two providers, rows carry a provider label such as MDBList.
        rule.onNodeWithText("MDBList").assertIsDisplayed()

        rule.onNodeWithText("favourites").performClick()
        rule.waitForIdle()
        // The Trakt list is recorded with contains false, its value before the click.
        assertEquals(listOf("trakt:favourites" to false), toggled.map { it.list.key to it.contains })

        // Lists of one provider only carry no provider label.
        state = state.copy(choices = state.choices.take(1))
        rule.waitForIdle()
        rule.onNodeWithText("Trakt").assertDoesNotExist()
    }
}
