/*
 * Checks the add-to-list picker of PersonalListsRepository for one movie across a Trakt list and
 * an MDBList list. Trakt is signed in by device code and MDBList by API key. getChoices then gives
 * each list with whether the title is in it, and toggle adds or removes the title and returns the
 * updated choice.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.MediaType
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PersonalListsRepositoryTest {
    private val support = AccountsTestSupport()

    @After
    fun tearDown() = support.close()

    @Test
    fun pickerTogglesTitleOnTraktAndMdbListLists() = runBlocking {
        // Trakt id 120 is linked to TMDB id 603, the id the picker is asked about.
        support.trakt.addList("favourites")
        support.trakt.addMovie(120, 603, "Green Code", 1999)
        support.mdbList.addApiKey("good-key", "viewer")
        support.mdbList.addList(7L, "Weekend")
        val component = support.component()
        val trakt = component.traktRepositoryProvider.get()
        val code = trakt.getDeviceCode()
        support.trakt.decide(code.userCode, true)
        trakt.pollForToken(code.deviceCode)
        component.mdbListRepositoryProvider.get().connectWithApiKey("good-key")

        val lists = component.personalListsRepositoryProvider.get()
        val choices = lists.getChoices(MediaType.MOVIE, 603)
        // Trakt lists come before MDBList lists. Keys are the provider prefix plus the Trakt slug
        // or the MDBList id.
        assertEquals(listOf("trakt:favourites" to false, "mdblist:7" to false), choices.map { it.list.key to it.contains })
        assertEquals(listOf("Trakt", "MDBList"), choices.map { it.list.provider.label })

        // Adding to each list shows the title as held; a second toggle takes it off again.
        choices.forEach { assertEquals(true, lists.toggle(it, MediaType.MOVIE, 603).contains) }
        val held = lists.getChoices(MediaType.MOVIE, 603)
        assertEquals(listOf(true, true), held.map { it.contains })
        // Membership is held per media type, so a show with the same id 603 is in neither list.
        assertEquals(listOf(false), lists.getChoices(MediaType.TV, 603).map { it.contains }.distinct())
        // The choices from the second getChoices call are toggled, and each one now holds the
        // title, so each call takes it off again.
        lists.toggle(held[0], MediaType.MOVIE, 603)
        lists.toggle(held[1], MediaType.MOVIE, 603)
        assertEquals(listOf(false, false), lists.getChoices(MediaType.MOVIE, 603).map { it.contains })
    }
}
