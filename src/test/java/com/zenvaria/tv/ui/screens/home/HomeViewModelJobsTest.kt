/*
 * Runs HomeViewModel, built by AppViewModelFactory over the test component, against local TMDB,
 * Trakt and MDBList servers, and polls its uiState until a test's condition holds. The fields
 * share one component, and they initialise top to bottom, so the TMDB URL and key are already
 * system properties when the component is built. connectTrakt drives Trakt's device-code flow
 * before a view model is made, so the first load already sees the account. Catalog rows a test
 * rewrites are kept in savedCatalogs and written back in tearDown, before the servers close.
 */
package com.zenvaria.tv.ui.screens.home

import android.os.Looper
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.data.model.CatalogSourceType
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.repository.AccountsTestSupport
import com.zenvaria.tv.data.repository.TraktRepository
import com.zenvaria.tv.data.repository.modifyList
import com.zenvaria.tv.data.repository.sync.SyncProvider
import com.zenvaria.tv.navigation.AppViewModelFactory
import com.zenvaria.tv.util.getSettingsDataStore
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.tmdb.TmdbServer

/** The home ViewModel's background jobs, built as the app builds it, against the TMDB, Trakt and MDBList stand-ins. */
@RunWith(RobolectricTestRunner::class)
class HomeViewModelJobsTest {
    private val support = AccountsTestSupport()
    private val tmdb = TmdbServer.start().also {
        System.setProperty("zenvaria.tmdb.url", it.baseUrl)
        System.setProperty("zenvaria.tmdb.key", "stand-in-key")
    }
    private val component = support.component()
    /**
     * Rows as they stood before a test replaced them; null means the test left them alone, and
     * tearDown skips the restore.
     */
    private var savedCatalogs: List<CatalogConfig>? = null

    @After fun tearDown() {
        // The settings store (the saved rows) outlives a test in this JVM.
        savedCatalogs?.let { runBlocking { component.catalogRepositoryProvider.get().saveCatalogs(it) } }
        support.close()
        tmdb.stop()
    }

    private fun viewModel() = AppViewModelFactory(component).create(HomeViewModel::class.java)

    /**
     * Tries up to 400 times, idling the main looper before each check and sleeping 25 ms after a
     * miss, so it gives up after about 10 s of sleep; the failure lists every row's id with its
     * item ids.
     */
    private fun waitFor(vm: HomeViewModel, what: (HomeUiState) -> Boolean): HomeUiState {
        repeat(400) {
            // Under Robolectric, work posted to the main looper runs only when the looper is
            // idled, so without this call the state would never change.
            shadowOf(Looper.getMainLooper()).idle()
            if (what(vm.uiState.value)) return vm.uiState.value
            Thread.sleep(25)
        }
        throw AssertionError("timed out: ${vm.uiState.value.categories.map { row -> row.id to row.items.map { it.id } }}")
    }

    /**
     * Scans rows in order and returns the first movie with this id; a TV item with the same id is
     * passed over.
     */
    private fun movie(state: HomeUiState, id: Int): MediaItem? =
        state.categories.asSequence().flatMap { it.items }.firstOrNull { it.id == id && it.mediaType == MediaType.MOVIE }

    private suspend fun connectTrakt(): TraktRepository {
        val trakt = component.traktRepositoryProvider.get()
        val code = trakt.getDeviceCode()
        // The user code is approved on the Trakt server before the token poll.
        support.trakt.decide(code.userCode, true)
        Thread.sleep(600)
        trakt.pollForToken(code.deviceCode)
        component.syncProviderStoreProvider.get().onProviderConnected(SyncProvider.TRAKT)
        return trakt
    }

    @Test fun cardsOfWatchedTitlesAreMarkedAndFollowANewMark() = runBlocking {
        support.trakt.addMovie(1101, 101, "Harbor Lights", 2024)
        support.trakt.addMovie(1102, 102, "Iron Orbit", 2025)
        val trakt = connectTrakt()
        // Movie 101 is marked before the view model exists, so the mark must arrive with the first
        // load, and 102 is checked still unmarked.
        trakt.setWatched(MediaType.MOVIE, 101, null, null, true)

        val vm = viewModel()
        val marked = waitFor(vm) { movie(it, 101)?.isWatched == true }
        assertFalse(movie(marked, 102)!!.isWatched)

        // Marked watched elsewhere (details page, player): the home card follows.
        trakt.setWatched(MediaType.MOVIE, 102, null, null, true)
        waitFor(vm) { movie(it, 102)?.isWatched == true }
        Unit
    }

    @Test fun aNewTrackingSourceReReadsContinueWatchingAndOtherSettingsDoNot() {
        val vm = viewModel()
        waitFor(vm) { !it.isLoading }
        val store = component.syncProviderStoreProvider.get()
        store.mdbListApiKey = "some-key"
        // A condition that is always true just idles the looper once, so any reaction to the key
        // change runs before the revision is read.
        waitFor(vm) { true }
        assertEquals(0L, vm.homeTrackingRevision)

        // Trakt connected: Continue Watching and watched marks are read from it now.
        store.onProviderConnected(SyncProvider.TRAKT)
        // Idles one pass at a time, at most 100 times, until the revision moves; it must then be
        // exactly 1, not more.
        repeat(100) { if (vm.homeTrackingRevision == 0L) waitFor(vm) { true } }
        assertEquals(1L, vm.homeTrackingRevision)
    }

    @Test fun ratingsOfTheBillboardTitlesAreFetchedAhead() {
        val vm = viewModel()
        // Keys join the media type's name and the id with an underscore.
        waitFor(vm) { vm.cardImdbRatings["MOVIE_101"] != null && vm.cardImdbRatings["MOVIE_102"] != null }
        assertEquals("7.4", vm.cardImdbRatings["MOVIE_101"])
        assertEquals("6.8", vm.cardImdbRatings["MOVIE_102"])
    }

    @Test fun aChangedUserListReloadsItsRow() = runBlocking {
        support.mdbList.addApiKey("good-key", "viewer")
        support.mdbList.addList(42, "Picks")
        val mdbList = component.mdbListRepositoryProvider.get()
        assertTrue(mdbList.connectWithApiKey("good-key"))
        mdbList.modifyList(MediaType.MOVIE, 101, 42, add = true)
        val catalogs = component.catalogRepositoryProvider.get()
        savedCatalogs = catalogs.getCatalogs()
        // Appends a row fed by MDBList list 42 after the existing rows.
        catalogs.saveCatalogs(savedCatalogs!! + CatalogConfig(id = "mdb", title = "My list", sourceType = CatalogSourceType.MDBLIST, sourceRef = "mdblist_list:42"))

        val vm = viewModel()
        // Item ids of the row with id "mdb", or null while that row is absent.
        val row: (HomeUiState) -> Set<Int>? = { state -> state.categories.firstOrNull { it.id == "mdb" }?.items?.map { it.id }?.toSet() }
        waitFor(vm) { row(it) == setOf(101) }

        // Added to the list from a details page's list picker: the row reloads with it.
        val lists = component.personalListsRepositoryProvider.get()
        // single throws unless exactly one choice is list "42"; toggling it adds movie 103 to that
        // list.
        lists.toggle(lists.getChoices(MediaType.MOVIE, 103).single { it.list.id == "42" }, MediaType.MOVIE, 103)
        val reloaded = waitFor(vm) { row(it) == setOf(101, 103) }
        // The reload keeps the row order, with trending movies still first.
        assertEquals("trending_movies", reloaded.categories.first().id)
        Unit
    }

    @Test fun theHeroPlaysItsTitlesTrailerWhenAutoplayIsOn() = runBlocking {
        val store = component.context.getSettingsDataStore()
        // Set before the view model is built; finally removes it so later tests read the default.
        store.edit { it[booleanPreferencesKey("trailer_auto_play")] = true }
        try {
            val vm = viewModel()
            waitFor(vm) { it.trailerAutoPlay && !it.isLoading }
            // Harbor Lights is not the first hero; focus resting on it makes it the hero.
            vm.updateHeroItem(movie(vm.uiState.value, 101)!!)
            assertEquals("hl0trailer1", waitFor(vm) { it.heroTrailerUrl != null }.heroTrailerUrl)
        } finally {
            store.edit { it.remove(booleanPreferencesKey("trailer_auto_play")) }
        }
        Unit
    }
}
