/*
 * Checks that a custom Home row whose source is an MDBList, Simkl or Trakt list loads through
 * MediaRepository.loadCustomCatalogPage as TMDB ids paired with media types. Each test takes the
 * app component from AccountsTestSupport, connects or seeds the account the source needs, builds a
 * CatalogConfig naming the list, and asserts on the first page of up to ten items. A TmdbServer is
 * started for each test instance, and its URL and key are published as system properties. tearDown
 * closes the support and stops that server.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.data.model.CatalogSourceType
import com.zenvaria.tv.data.model.MediaType
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.tmdb.TmdbServer

/** A Home row made from a list of a tracking service the profile signed in to. */
@RunWith(RobolectricTestRunner::class)
class ListCatalogsTest {
    private val support = AccountsTestSupport()
    /**
     * The properties are set as the instance is created, so they already exist when a test calls
     * support.component().
     */
    private val tmdb = TmdbServer.start().also {
        System.setProperty("zenvaria.tmdb.url", it.baseUrl)
        System.setProperty("zenvaria.tmdb.key", "stand-in-key")
    }

    @After
    fun tearDown() {
        support.close()
        tmdb.stop()
    }

    @Test
    fun loadsAnMdbListListRow() = runBlocking {
        val component = support.component()
        // The key must be registered with the MDBList side before connectWithApiKey can succeed,
        // and list 42 must exist before modifyList can add titles to it.
        support.mdbList.addApiKey("good-key", "viewer")
        support.mdbList.addList(42)
        val mdbList = component.mdbListRepositoryProvider.get()
        assertTrue(mdbList.connectWithApiKey("good-key"))
        mdbList.modifyList(MediaType.MOVIE, 101, 42, add = true)
        mdbList.modifyList(MediaType.TV, 201, 42, add = true)

        // sourceRef picks the list by its id after the "mdblist_list:" prefix; no sourceUrl is
        // needed for this source type.
        val row = CatalogConfig(id = "mdb", title = "My list", sourceType = CatalogSourceType.MDBLIST, sourceRef = "mdblist_list:42")
        val page = component.mediaRepositoryProvider.get().loadCustomCatalogPage(row, 0, 10)
        // Items are compared as (id, mediaType) pairs in the order they were added: movie 101
        // first, then show 201.
        assertEquals(listOf(101 to MediaType.MOVIE, 201 to MediaType.TV), page.items.map { it.id to it.mediaType })
    }

    @Test
    fun loadsASimklListRowMatchingEachEntryByTheIdsItHas() = runBlocking {
        // Stand-in list 7: a TMDB id, an IMDb id, a TVDB id, a title only, and a repeat.
        val row = CatalogConfig(id = "simkl", title = "Weekend picks", sourceType = CatalogSourceType.SIMKL,
            sourceUrl = "https://simkl.com/5/list/7/weekend-picks")
        // Five entries become four items, so the repeat is dropped, and each entry is matched to a
        // TMDB id and type whichever id it carried.
        val page = support.component().mediaRepositoryProvider.get().loadCustomCatalogPage(row, 0, 10)
        assertEquals(
            listOf(101 to MediaType.MOVIE, 103 to MediaType.MOVIE, 201 to MediaType.TV, 203 to MediaType.TV),
            page.items.map { it.id to it.mediaType }
        )
    }

    @Test
    fun loadsATraktListRow() = runBlocking {
        support.trakt.addMovie(1101, 101, "Harbor Lights", 2024)
        support.trakt.addShow(1201, 201, "Northbound", 2024, 8)
        val component = support.component()
        // The list's owner signs in by device code and makes the list.
        val trakt = component.traktRepositoryProvider.get()
        // The device-code sign-in runs in order: getDeviceCode, approval of the user code by the
        // Trakt side, a short pause, then pollForToken with the device code.
        val code = trakt.getDeviceCode()
        support.trakt.decide(code.userCode, true)
        Thread.sleep(600)
        trakt.pollForToken(code.deviceCode)
        // One builder carries both headers; each call below only sets a new url and body on it, so
        // both requests are sent as the signed-in owner.
        val owner = Request.Builder().header("Authorization", "Bearer " + trakt.getAccessToken())
            .header("trakt-api-key", "client-id")
        val client = component.okHttpClientProvider.get()
        val json = "application/json".toMediaType()
        // The list is created with the name "Weekend" and filled through the path slug "weekend".
        // Each response is closed at once because only its side effect matters.
        client.newCall(owner.url(support.trakt.baseUrl() + "users/me/lists").post("{\"name\":\"Weekend\"}".toRequestBody(json)).build()).execute().close()
        // The body lists the show before the movie, yet the expected page below has the movie
        // first.
        client.newCall(
            owner.url(support.trakt.baseUrl() + "users/me/lists/weekend/items")
                .post("{\"shows\":[{\"ids\":{\"tmdb\":201}}],\"movies\":[{\"ids\":{\"tmdb\":101}}]}".toRequestBody(json)).build()
        ).execute().close()

        // The URL names the owner "someone", not "me", and ends in the slug "weekend". The test
        // expects the items that were added through the signed-in account.
        val row = CatalogConfig(
            id = "trakt",
            title = "Weekend",
            sourceType = CatalogSourceType.TRAKT,
            sourceUrl = "https://trakt.tv/users/someone/lists/weekend"
        )
        val page = component.mediaRepositoryProvider.get().loadCustomCatalogPage(row, 0, 10)
        assertEquals(listOf(101 to MediaType.MOVIE, 201 to MediaType.TV), page.items.map { it.id to it.mediaType })
    }
}
