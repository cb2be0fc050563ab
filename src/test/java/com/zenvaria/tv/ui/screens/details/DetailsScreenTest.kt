package com.zenvaria.tv.ui.screens.details

import android.content.Intent
import android.net.Uri
import android.view.InputDevice
import android.view.KeyCharacterMap
import android.view.KeyEvent
import androidx.test.platform.app.InstrumentationRegistry
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.swipeUp
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.zenvaria.tv.DaggerZenvariaApplication_HiltComponents_SingletonC.SingletonCImpl
import com.zenvaria.tv.MainActivity
import com.zenvaria.tv.StandIns
import com.zenvaria.tv.ZenvariaApplication
import com.zenvaria.tv.data.model.KidsAgeLevel
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.repository.AccountsTestSupport
import com.zenvaria.tv.data.repository.MediaRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.hasClickAction
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import com.zenvaria.tv.util.getSettingsDataStore
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.SemanticsMatcher
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import org.robolectric.Shadows.shadowOf

/** The details page as the app opens it (a link, then the navigation graph) against the TMDB stand-in. */
@RunWith(RobolectricTestRunner::class)
class DetailsScreenTest {
    @get:Rule val rule = createEmptyComposeRule()

    private val app get() = ApplicationProvider.getApplicationContext<ZenvariaApplication>()
    private val component get() = app.generatedComponent() as SingletonCImpl

    @Before fun standIns() { StandIns.tmdb() }

    private fun activateProfile(kids: KidsAgeLevel? = null) {
        val profiles = component.profileRepositoryProvider.get()
        runBlocking { profiles.setActiveProfile(profiles.createProfile("Anna", kidsLevel = kids).id) }
    }

    private fun open(type: String, id: Int, kids: KidsAgeLevel? = null, profile: Boolean = true): ActivityScenario<MainActivity> {
        if (profile) activateProfile(kids)
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
        return ActivityScenario.launch(Intent(app, MainActivity::class.java).apply { data = Uri.parse("zenvaria://open/$type/$id") })
    }

    private fun waitForText(text: String) =
        rule.waitUntil(10_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test fun movieShowsMetadataCastTrailerAndSimilarAndWatchlistToggles() {
        open("movie", 101)
        waitForText("Harbor Lights")
        rule.onNodeWithText("A lighthouse keeper finds letters that were never sent.").assertIsDisplayed()
        waitForText("Ada Whitlock")
        waitForText("Trailer")
        waitForText("More like this")

        val watchlist = component.watchlistRepositoryProvider.get()
        rule.onNodeWithText("Add to watchlist").performClick()
        rule.waitUntil(5_000) { runBlocking { watchlist.isInWatchlist(MediaType.MOVIE, 101) } }
        rule.onNodeWithText("In watchlist").performClick()
        rule.waitUntil(5_000) { runBlocking { !watchlist.isInWatchlist(MediaType.MOVIE, 101) } }

        // Play hands over to the player's destination.
        rule.onNodeWithText("Play").performClick()
        rule.waitForIdle()
        rule.onNodeWithTag("details_screen").assertDoesNotExist()
    }

    @Test fun showChangesSeasonAndShowsProgressFromTheHistory() {
        activateProfile()
        runBlocking {
            component.watchHistoryRepositoryProvider.get()
                .saveProgress(MediaType.TV, 201, "Northbound", null, null, 1, 2, "The Missing Station", 0.4f, 1200, 480)
        }
        open("tv", 201, profile = false)
        waitForText("Continue S1 E2")
        waitForText("E1 · Departure")
        // The page is swiped up to the season tabs (below the wrapped buttons on a small phone).
        rule.onNodeWithTag("details_screen").performTouchInput { swipeUp(startY = bottom - 1f, endY = bottom - 200f, durationMillis = 1_000) }
        rule.onNodeWithText("Season 2").performClick()
        waitForText("Season 2")
        rule.waitUntil(10_000) { rule.onAllNodesWithText("E1 · Departure").fetchSemanticsNodes().isEmpty() }
        // Episode ratings are filled in from the season's episode votes.
        waitForText("Episode ratings")
        // A long press on a season's tab (touch) opens its menu.
        rule.onNodeWithText("Season 1").performTouchInput { longClick() }
        waitForText("Mark season watched")
    }

    /** On an upright phone (text drawn as the device draws it) the show's Add to watchlist button is read and touched. */
    @Config(qualifiers = "w360dp-h640dp-port")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test fun uprightPhoneAddsAShowToTheWatchlist() {
        open("tv", 201).use {
            waitForText("Add to watchlist")
            // A touch on the button's words, where a person reads them.
            rule.onNodeWithText("Add to watchlist", useUnmergedTree = true).performClick()
            rule.waitUntil(5_000) { runBlocking { component.watchlistRepositoryProvider.get().isInWatchlist(MediaType.TV, 201) } }
        }
    }

    /** The pixels the window shows (as the start command's screenshots take them) in the top [share] of the node [matcher] finds. */
    private fun ActivityScenario<MainActivity>.pixels(matcher: SemanticsMatcher, share: Float = 1f): List<Int> {
        val r = rule.onNode(matcher).fetchSemanticsNode().boundsInWindow
        lateinit var window: Bitmap
        onActivity { window = Bitmap.createBitmap(it.window.decorView.width, it.window.decorView.height, Bitmap.Config.ARGB_8888)
            PixelCopy.request(it.window, window, {}, Handler(Looper.getMainLooper())) }
        shadowOf(Looper.getMainLooper()).idle()
        return (r.top.toInt() until (r.top + r.height * share).toInt().coerceAtMost(window.height)).flatMap { y ->
            (r.left.toInt().coerceAtLeast(0) until r.right.toInt().coerceAtMost(window.width)).map { x -> window.getPixel(x, y) } }
    }

    /** Distinct colours of the top of the episode card [title] (its still). */
    private fun ActivityScenario<MainActivity>.stillColours(title: String) = pixels(hasText(title) and hasClickAction(), 0.6f).toSet().size

    /** "Show episode ratings" off hides the ratings row; "Spoiler blur" on blurs an unwatched episode's still, off shows it sharp. */
    @Config(qualifiers = "w960dp-h540dp-land-television")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test fun episodeRatingsOffHideTheirRowAndSpoilerBlurHidesUnwatchedStills() {
        val store = app.getSettingsDataStore()
        try {
            open("tv", 201).use { page ->
                waitForText("Episode ratings")
                rule.waitUntil(10_000) { page.stillColours("E2 · The Missing Station") > 1 }
                assertTrue(page.stillColours("E2 · The Missing Station") < 60)
            }
            runBlocking { store.edit { it[booleanPreferencesKey("spoiler_blur")] = true; it[booleanPreferencesKey("show_episode_ratings")] = false } }
            open("tv", 201, profile = false).use { page ->
                waitForText("E2 · The Missing Station")
                rule.waitUntil(10_000) { page.stillColours("E2 · The Missing Station") >= 60 }
                rule.onNodeWithText("Episode ratings").assertDoesNotExist()
            }
        } finally {
            runBlocking { store.edit { it.remove(booleanPreferencesKey("spoiler_blur")); it.remove(booleanPreferencesKey("show_episode_ratings")) } }
        }
    }

    /** The accent colour set in Settings fills the TV player's focused control (play/pause, after Down). */
    @Config(qualifiers = "w960dp-h540dp-land-television")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test fun accentColourShowsInTheTvPlayersControls() {
        val accent = androidx.datastore.preferences.core.stringPreferencesKey("accent_color")
        runBlocking { app.getSettingsDataStore().edit { it[accent] = "Blue" } }
        try {
            activateProfile()
            runBlocking { component.streamRepositoryProvider.get().installAddonFromUrl(StandIns.addon().manifestUrl) }
            val scenario = open("movie", 102, profile = false)
            waitForText("Play")
            rule.onNodeWithText("Play").performClick()
            // The player's loading screen (with the title) goes when playback starts.
            waitFor { rule.onAllNodesWithTag("details_screen").fetchSemanticsNodes().isEmpty() }
            waitFor(60_000) { rule.onAllNodesWithText("Iron Orbit").fetchSemanticsNodes().isEmpty() }
            scenario.key(KeyEvent.KEYCODE_DPAD_DOWN)
            waitFor { rule.onAllNodes(hasContentDescription("Pause") and isFocused()).fetchSemanticsNodes().isNotEmpty() }
            assertTrue(0xFF1E88E5.toInt() in scenario.pixels(hasContentDescription("Pause") and isFocused()))
        } finally {
            runBlocking { app.getSettingsDataStore().edit { it.remove(accent) } }
        }
    }

    /** Back from the player the page reloads its resume state: progress saved meanwhile makes Play "Resume". */
    @Test fun backFromThePlayerShowsResumeForTheProgressSaved() {
        val scenario = open("movie", 102)
        waitForText("Iron Orbit")
        rule.onNodeWithText("Play").performClick()
        rule.waitUntil(10_000) { rule.onAllNodesWithTag("details_screen").fetchSemanticsNodes().isEmpty() }
        runBlocking {
            component.watchHistoryRepositoryProvider.get()
                .saveProgress(MediaType.MOVIE, 102, "Iron Orbit", null, null, null, null, null, 0.4f, 3, 1)
        }
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        waitForText("Resume")
    }

    @Test fun launcherContinueWatchingLinkShowsTheResumeLabelOfItsEpisode() {
        activateProfile()
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
        ActivityScenario.launch<MainActivity>(Intent(app, MainActivity::class.java).apply {
            data = Uri.parse("zenvaria://continue-watching/tv/201?season=2&episode=1")
        })
        waitForText("Northbound")
        waitForText("Continue S2 E1")
    }

    /** Runs the main looper (the ViewModel's scope) with its clock until [condition] holds. */
    private fun waitFor(timeoutMs: Long = 20_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            Thread.sleep(50)
        }
    }

    /** On a TV (a phone on cellular or without a network skips the prefetch). */
    @org.robolectric.annotation.Config(qualifiers = "television")
    @Test fun pageDwellPrefetchesTheStreamsWithTelegramsAndLeavingStopsIt() {
        component.profileManagerProvider.get().setCurrentProfileId("details-${System.nanoTime()}")
        runBlocking { component.streamRepositoryProvider.get().installAddonFromUrl(StandIns.addon().manifestUrl) }
        val gateway = stubs.telegram.TelegramGatewayServer.start()
        System.setProperty("zenvaria.telegram.url", gateway.baseUrl)
        app.getSharedPreferences("telegram_settings", android.content.Context.MODE_PRIVATE).edit().putBoolean("enabled", true).commit()
        try {
            val factory = com.zenvaria.tv.navigation.AppViewModelFactory(component)
            val viewModel = factory.create(DetailsViewModel::class.java)
            viewModel.loadDetails(MediaType.MOVIE, 102)
            waitFor { viewModel.uiState.value.streams.any { it.addonId != "telegram" } }
            waitFor(5_000) { viewModel.uiState.value.streams.any { it.addonId == "telegram" } }

            // Left before the dwell time is up: nothing is searched.
            val left = factory.create(DetailsViewModel::class.java)
            left.loadDetails(MediaType.MOVIE, 103)
            waitFor { left.uiState.value.imdbId != null }
            left.cancelStreamPrefetch()
            val end = System.currentTimeMillis() + 3_000
            waitFor(5_000) { System.currentTimeMillis() > end }
            assertTrue(left.uiState.value.streams.isEmpty())
        } finally {
            System.clearProperty("zenvaria.telegram.url")
        }
    }

    /** "Mark watched" is kept (the page opened again shows it) and written to Trakt, connected. */
    @Test fun markWatchedIsKeptAndWrittenToTrakt() = AccountsTestSupport().use { support ->
        val accounts = support.component()
        runBlocking { support.connectTrakt(accounts) }
        val factory = com.zenvaria.tv.navigation.AppViewModelFactory(accounts)
        val page = factory.create(DetailsViewModel::class.java)
        page.loadDetails(MediaType.MOVIE, 101)
        waitFor { page.uiState.value.item?.isWatched == false }
        page.toggleWatched()
        waitFor { support.trakt.isWatched("movie:101") }
        val again = factory.create(DetailsViewModel::class.java)
        again.loadDetails(MediaType.MOVIE, 101)
        waitFor { again.uiState.value.item?.isWatched == true }
    }

    @Config(qualifiers = "television")
    @Test fun castMemberOpensThePersonModalAndAKnownForTitle() {
        val scenario = open("movie", 101)
        waitForText("Ada Whitlock")
        // Down from the buttons reaches the cast row (a movie has no seasons); Center opens its first member.
        scenario.key(KeyEvent.KEYCODE_DPAD_DOWN)
        scenario.key(KeyEvent.KEYCODE_DPAD_CENTER)
        rule.onNodeWithTag("person_modal").assertIsDisplayed()
        waitForText("Stage actor turned screen lead.")
        // Known for (Harbor Lights, Northbound): Right then Center opens the second; the modal closes on the way.
        scenario.key(KeyEvent.KEYCODE_DPAD_RIGHT)
        scenario.key(KeyEvent.KEYCODE_DPAD_CENTER)
        rule.waitUntil(10_000) { rule.onAllNodesWithTag("person_modal").fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithTag("details_screen").assertIsDisplayed()
    }

    /** On a phone (tall enough to show the cast), a touch on a title in a person's Known for row opens that title's page. */
    @Config(qualifiers = "w400dp-h1500dp-port")
    @Test fun phoneTouchOnAKnownForTitleOpensItsDetails() {
        open("movie", 101).use {
            waitForText("Ada Whitlock")
            rule.onAllNodesWithText("Ada Whitlock")[0].performClick()
            waitForText("Stage actor turned screen lead.")
            rule.onNodeWithText("Northbound").performClick()
            waitForText("A night train crosses a continent that keeps changing shape.")
        }
    }

    /** A remote's key press, as the system delivers it. */
    private fun ActivityScenario<MainActivity>.key(code: Int) {
        for (action in intArrayOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) {
            val now = android.os.SystemClock.uptimeMillis()
            val event = KeyEvent(now, now, action, code, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0, 0,
                InputDevice.SOURCE_KEYBOARD or InputDevice.SOURCE_DPAD)
            onActivity { it.window.decorView.viewRootImpl.dispatchInputEvent(event) }
            rule.waitForIdle()
        }
    }

    /**
     * Details → Trailer: the trailer closes by itself once it is over, so Back then leaves the page. (Robolectric
     * decodes no frame, so the stand-in's trailer never reports playing and closes when its 15 s to start are up.)
     */
    @Config(qualifiers = "television")
    @Test fun trailerClosesAtItsEnd() {
        val youtube = StandIns.youtube()
        val requests = youtube.playerRequests.get()
        val scenario = open("movie", 101)
        waitForText("Trailer")
        rule.onNodeWithText("Trailer").performClick()
        rule.waitUntil(10_000) { youtube.playerRequests.get() > requests }
        rule.mainClock.advanceTimeBy(16_000)
        scenario.key(KeyEvent.KEYCODE_BACK)
        rule.onNodeWithTag("details_screen").assertDoesNotExist()
    }

    @Test fun kidsProfileOnABlockedTitleOnlyGetsBack() {
        val scenario = open("movie", 104, KidsAgeLevel.LITTLE_KIDS)
        waitForText("Not available on this profile. Press Back.")
        scenario.key(KeyEvent.KEYCODE_DPAD_CENTER)
        rule.onNodeWithTag("details_screen").assertIsDisplayed()
        scenario.key(KeyEvent.KEYCODE_BACK)
        rule.onNodeWithTag("details_screen").assertDoesNotExist()
    }

    @Test fun missingRatingsOfASeasonAreFilledAndAnnounced() = runBlocking {
        val repository: MediaRepository = component.mediaRepositoryProvider.get()
        val updated = kotlinx.coroutines.CoroutineScope(Dispatchers.IO).async(start = kotlinx.coroutines.CoroutineStart.UNDISPATCHED) { withTimeout(10_000) { repository.episodeRatingsUpdated.first() } }
        val episodes = repository.getSeasonEpisodes(201, 1, CoroutineScope(Dispatchers.IO))
        assertTrue(episodes.all { it.imdbRating.isBlank() })
        assertEquals(201 to 1, updated.await())
        val cached = repository.getSeasonEpisodes(201, 1, CoroutineScope(Dispatchers.IO))
        assertEquals(listOf(1, 2, 3), cached.map { it.episodeNumber })
        assertFalse(cached.any { it.imdbRating.isBlank() })
    }
}
