package com.zenvaria.tv.ui.screens.home

import android.content.Intent
import android.view.InputDevice
import android.view.KeyCharacterMap
import android.view.KeyEvent
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performScrollToKey
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.filter
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onChildren
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.zenvaria.tv.DaggerZenvariaApplication_HiltComponents_SingletonC.SingletonCImpl
import com.zenvaria.tv.MainActivity
import com.zenvaria.tv.StandIns
import com.zenvaria.tv.ZenvariaApplication
import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.data.model.CatalogKind
import com.zenvaria.tv.data.model.CatalogSourceType
import com.zenvaria.tv.data.model.CollectionSourceConfig
import com.zenvaria.tv.data.model.KidsAgeLevel
import com.zenvaria.tv.data.repository.CatalogRepository
import com.zenvaria.tv.updater.AppUpdate
import com.zenvaria.tv.updater.UpdateStatus
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import com.zenvaria.tv.util.getSettingsDataStore
import kotlinx.coroutines.runBlocking
import android.os.Looper
import java.time.Duration
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The home screen as the app joins it: MainActivity, a picked profile, rows from the TMDB stand-in. */
@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {
    @get:Rule val rule = createEmptyComposeRule()

    private val app get() = ApplicationProvider.getApplicationContext<ZenvariaApplication>()
    private val component get() = app.generatedComponent() as SingletonCImpl
    private lateinit var scenario: ActivityScenario<MainActivity>

    @Before fun standIns() {
        StandIns.tmdb()
    }

    @After fun resetTabAndStyle() {
        // The tab goes back to Home while this test's screen still runs, so the change is applied
        // here; the activity is then closed so that no view model of this test writes screen
        // state while the next one starts.
        HomeTabState.setMode(0)
        rule.waitForIdle()
        if (::scenario.isInitialized) scenario.close()
        // The settings store outlives a test in this JVM.
        runBlocking { app.getSettingsDataStore().edit { it.remove(booleanPreferencesKey("netflix_home_style")) } }
    }

    /** Picks a new profile [name] (with [catalogs] as its rows, when given) on the profile screen. */
    private fun openHomeAs(name: String, catalogs: List<CatalogConfig>? = null, kidsLevel: KidsAgeLevel? = null) {
        runBlocking {
            val profile = component.profileRepositoryProvider.get().createProfile(name, kidsLevel)
            catalogs?.let { component.catalogRepositoryProvider.get().saveCatalogs(it, profile.id) }
        }
        scenario = ActivityScenario.launch(Intent(app, MainActivity::class.java))
        rule.onNodeWithText(name).performClick()
        waitFor("Trending Movies")
    }

    private fun waitFor(text: String, present: Boolean = true) = rule.waitUntil(20_000) {
        rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() == present
    }

    /** Waits with the emulated device's clock and the composition's clock running, as the app's timed waits need them. */
    private fun waitOnClock(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            rule.mainClock.advanceTimeBy(200)
        }
    }

    /** A remote's key press (down and up) as the window gets it. */
    private fun key(code: Int) {
        val now = android.os.SystemClock.uptimeMillis()
        for (action in intArrayOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) {
            val event = KeyEvent(now, now, action, code, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0, 0,
                InputDevice.SOURCE_KEYBOARD or InputDevice.SOURCE_DPAD)
            scenario.onActivity { it.window.decorView.viewRootImpl.dispatchInputEvent(event) }
            rule.waitForIdle()
        }
    }

    @Test fun homeRowsLoadAfterPickingAProfile() {
        openHomeAs("Anna")
        waitFor("Trending Shows")
    }

    /** A title put on the watchlist shows in a Watchlist row; "Watchlist on home" off hides the row. */
    @Test fun watchlistOnHomeShowsTheWatchlistRow() {
        openHomeAs("Anna")
        fun count(text: String) = rule.onAllNodes(hasText(text)).fetchSemanticsNodes().size
        val (labels, titles) = count("Watchlist") to count("Iron Orbit")
        // Added on the title's page; back home the row shows it.
        rule.onAllNodes(hasText("Iron Orbit") and hasClickAction()).onFirst().performClick()
        waitFor("Add to watchlist")
        rule.onNodeWithText("Add to watchlist").performClick()
        waitFor("In watchlist")
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        rule.waitUntil(10_000) { count("Watchlist") == labels + 1 && count("Iron Orbit") > titles }
        runBlocking { app.getSettingsDataStore().edit { it[booleanPreferencesKey("watchlist_on_home")] = false } }
        try {
            rule.waitUntil(10_000) { count("Watchlist") == labels && count("Iron Orbit") == titles }
        } finally {
            runBlocking { app.getSettingsDataStore().edit { it.remove(booleanPreferencesKey("watchlist_on_home")) } }
        }
    }

    @Config(qualifiers = "w960dp-h540dp-land-television")
    @Test fun remoteOpensTheContextMenuAndTheFocusedTitle() {
        openHomeAs("Anna")
        key(KeyEvent.KEYCODE_MENU)
        rule.onNodeWithTag("context_menu").assertExists()
        key(KeyEvent.KEYCODE_BACK)
        rule.onNodeWithTag("context_menu").assertDoesNotExist()
        key(KeyEvent.KEYCODE_DPAD_RIGHT)
        key(KeyEvent.KEYCODE_DPAD_CENTER)
        // Select on a card leaves home for the title's details.
        waitFor("Trending Movies", present = false)
    }

    /** Play from a never-watched series' context menu asks the addon for its first episode, as the details page's Play does. */
    @Config(qualifiers = "w960dp-h540dp-land-television")
    @Test fun playOnANeverWatchedSeriesPlaysItsFirstEpisode() {
        val addon = StandIns.addon()
        openHomeAs("Anna")
        runBlocking { component.streamRepositoryProvider.get().installAddonFromUrl(addon.manifestUrl) }
        waitFor("Northbound")
        key(KeyEvent.KEYCODE_DPAD_DOWN)
        key(KeyEvent.KEYCODE_MENU)
        rule.onNodeWithTag("context_menu").assertExists()
        key(KeyEvent.KEYCODE_DPAD_CENTER)
        waitOnClock { addon.requests.any { java.net.URLDecoder.decode(it, "UTF-8").let { path -> "/stream/series/" in path && path.endsWith(":1:1.json") } } }
    }

    @Config(qualifiers = "w960dp-h540dp-land-television")
    @Test fun moviesTabKeepsOnlyMovieRows() {
        openHomeAs("Anna")
        waitFor("Trending Shows")
        // Up to the top bar (on Home), right to Movies, select.
        key(KeyEvent.KEYCODE_DPAD_UP)
        key(KeyEvent.KEYCODE_DPAD_RIGHT)
        key(KeyEvent.KEYCODE_DPAD_CENTER)
        waitFor("Trending Shows", present = false)
        rule.onNodeWithText("Trending Movies").assertExists()
    }

    /** A catalog longer than a page ends in a View all card; its page loads the rest as it scrolls. */
    @Test fun viewAllOpensTheCategoryPageThatLoadsMore() {
        val archive = CatalogConfig(id = "archive", title = "Film Archive", sourceType = CatalogSourceType.ADDON,
            sourceUrl = StandIns.addon("addon3.json").manifestUrl, sourceRef = "movie/three.archive")
        openHomeAs("Anna", listOf(archive) + CatalogRepository.defaultCatalogs())
        waitFor("Archive Reel 01")
        // The archive's row (the first) to the card after its first page.
        val row = rule.onAllNodes(hasScrollToNodeAction() and hasAnySibling(hasText("Film Archive"))).onFirst()
        row.performScrollToKey("archive_view_all")
        row.onChildren().filter(hasClickAction()).onLast().performClick()
        waitFor("Trending Movies", present = false)
        // Scrolled to its end, the page loads the next pages of the catalog.
        val last = hasText("Archive Reel 45") or hasContentDescription("Archive Reel 45")
        rule.waitUntil(20_000) { runCatching { rule.onNode(hasScrollToNodeAction()).performScrollToNode(last) }.isSuccess }
    }

    @Test fun switchingProfileLoadsHomeForTheOtherProfile() {
        openHomeAs("Anna")
        runBlocking { component.profileRepositoryProvider.get().createProfile("Ben") }
        rule.onNodeWithText("Switch profile").performClick()
        rule.onNodeWithText("Ben").performClick()
        waitFor("Trending Movies")
        rule.onNodeWithText("Switch profile").assertExists()
    }

    @Test fun updateDialogShowsWhenAReleaseIsAvailable() {
        openHomeAs("Anna")
        component.updateStatusManagerProvider.get().updateStatus(UpdateStatus.UpdateAvailable(AppUpdate("v9.9", "zenvaria.apk")))
        waitFor("Update v9.9 is available")
        rule.onNodeWithText("Later").performClick()
        waitFor("Update v9.9 is available", present = false)
    }

    @Config(qualifiers = "w960dp-h540dp-land-television")
    @Test fun netflixStyleHomeShowsTheBillboardThenTheRows() {
        runBlocking { app.getSettingsDataStore().edit { it[booleanPreferencesKey("netflix_home_style")] = true } }
        openHomeAs("Anna")
        // The billboard (a trending title with Play / More info) has focus first.
        waitFor("More info")
        rule.onNodeWithTag("netflix_vertical_rails").assertExists()
        key(KeyEvent.KEYCODE_DPAD_DOWN)
        waitFor("More info", present = false)
        key(KeyEvent.KEYCODE_DPAD_CENTER)
        waitFor("Trending Movies", present = false)
    }

    /** The billboard's Play plays its title (the player, with no addon, says so); More info opens its details. */
    @Config(qualifiers = "w960dp-h540dp-land-television")
    @Test fun netflixBillboardPlayPlaysAndMoreInfoOpensTheDetails() {
        runBlocking { app.getSettingsDataStore().edit { it[booleanPreferencesKey("netflix_home_style")] = true } }
        openHomeAs("Anna")
        waitFor("More info")
        key(KeyEvent.KEYCODE_DPAD_CENTER)
        waitFor("No streaming addons are installed.")
        key(KeyEvent.KEYCODE_BACK)
        waitFor("More info")
        key(KeyEvent.KEYCODE_DPAD_RIGHT)
        key(KeyEvent.KEYCODE_DPAD_CENTER)
        rule.waitUntil(10_000) { rule.onAllNodesWithTag("details_screen").fetchSemanticsNodes().isNotEmpty() }
    }

    /** "Trailers in cards" on the classic home: the focused card, the first one too, grows and plays its trailer; turned off, it is a plain card again. */
    @Config(qualifiers = "w960dp-h540dp-land-television")
    @Test fun focusedCardPlaysItsTrailerOnlyWithTrailersInCards() {
        val youtube = StandIns.youtube()
        val trailerCard = SemanticsMatcher("a trailer card") { it.config.getOrNull(SemanticsProperties.TestTag)?.startsWith("home_trailer_card_") == true }
        val inCards = booleanPreferencesKey("trailer_in_cards")
        runBlocking { app.getSettingsDataStore().edit { it[inCards] = true } }
        try {
            val requests = youtube.playerRequests.get()
            openHomeAs("Anna")
            // The first card has the focus when home opens (its trailer is fetched once the first paint has settled);
            // then the second takes it, and the hero (its trailer) follows it.
            waitOnClock { rule.onAllNodes(trailerCard).fetchSemanticsNodes().isNotEmpty() }
            waitOnClock { youtube.playerRequests.get() > requests }
            val firstCardRequests = youtube.playerRequests.get()
            key(KeyEvent.KEYCODE_DPAD_RIGHT)
            waitOnClock { youtube.playerRequests.get() > firstCardRequests }
            runBlocking { app.getSettingsDataStore().edit { it[inCards] = false } }
            rule.waitUntil(10_000) { rule.onAllNodes(trailerCard).fetchSemanticsNodes().isEmpty() }
        } finally {
            runBlocking { app.getSettingsDataStore().edit { it.remove(inCards) } }
        }
    }

    /** A kids profile's rows keep only the titles its age level allows. */
    @Test fun kidsProfileHomeShowsOnlyTitlesItsAgeLevelAllows() {
        openHomeAs("Mia", kidsLevel = KidsAgeLevel.KIDS)
        waitFor("The Paper Fox")
        // Iron Orbit (R) and Harbor Lights (PG-13) lead the row for other profiles.
        rule.onAllNodes(hasText("Iron Orbit") or hasText("Harbor Lights")).assertCountEquals(0)
    }

    /** A pack's collections show on home as a rail of tiles; a tile opens the collection's page with its tabs. */
    @Test fun aPacksCollectionOpensFromHomeOnItsPage() {
        val rail = CatalogConfig(id = "weather", title = "Weather collections", kind = CatalogKind.COLLECTION_RAIL, packId = "weather")
        val collection = CatalogConfig(id = "sea_col", title = "Cold Fronts", sourceType = CatalogSourceType.TMDB, kind = CatalogKind.COLLECTION,
            collectionSources = listOf(CollectionSourceConfig(tmdbKeywordId = 9882)), packId = "weather")
        openHomeAs("Anna", listOf(rail, collection) + CatalogRepository.defaultCatalogs())
        waitFor("Weather collections")
        // The tile (the hero above it shows the first title of the rows, this tile).
        rule.onAllNodes(hasText("Cold Fronts")).onLast().performClick()
        // The collection's page: its titles under the Movies and Series tabs.
        waitFor("Stormglass")
        rule.onNodeWithTag("collection_screen").assertExists()
        rule.onNodeWithText("Series").assertExists()
    }

    /** On a TV the top menu leads to the main screens: no bottom bar covers the lower row. */
    @Config(qualifiers = "w960dp-h540dp-land-television")
    @Test fun tvHomeHasNoBottomBarOverItsRows() {
        openHomeAs("Anna")
        rule.onAllNodes(hasText("Settings")).assertCountEquals(1)
    }

    /** With no catalog loading (TMDB refuses the key), home shows its empty state, not rows. */
    @Test fun withoutCatalogsHomeShowsItsEmptyState() {
        System.setProperty("zenvaria.tmdb.key", "")
        try {
            runBlocking { component.profileRepositoryProvider.get().createProfile("Anna") }
            scenario = ActivityScenario.launch(Intent(app, MainActivity::class.java))
            rule.onNodeWithText("Anna").performClick()
            waitFor("No content")
        } finally {
            StandIns.tmdb()
        }
    }
}
