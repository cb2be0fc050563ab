package com.zenvaria.tv.ui.screens.player

import android.content.Context
import android.media.AudioManager
import android.os.Looper
import android.view.InputDevice
import android.view.KeyCharacterMap
import android.view.Display
import android.view.KeyEvent
import androidx.compose.runtime.mutableStateOf
import com.zenvaria.tv.R
import org.robolectric.shadows.ShadowDisplayManager
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.SemanticsMatcher
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import com.zenvaria.tv.DaggerZenvariaApplication_HiltComponents_SingletonC.SingletonCImpl
import com.zenvaria.tv.StandIns
import com.zenvaria.tv.ZenvariaApplication
import com.zenvaria.tv.data.model.EpisodeIdentity
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.navigation.AppNavigation
import com.zenvaria.tv.navigation.AppViewModelFactory
import com.zenvaria.tv.navigation.Screen
import com.google.gson.JsonParser
import com.zenvaria.tv.data.repository.IptvPlaylistEntry
import com.zenvaria.tv.data.repository.IptvRepository
import com.zenvaria.tv.util.getSettingsDataStore
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.navigation.NavHostController
import android.content.pm.PackageManager
import java.io.File
import java.nio.file.Files
import java.time.Duration
import stubs.iptv.IptvStandInServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.cast.CastStandIn

/** Requests for a clip that fail its first playback: the first and the player's own reloads of it. */
private const val FAIL_ONCE = 4

@RunWith(RobolectricTestRunner::class)
class PlayerScreenTest : PlayerTestBase() {
    private fun waitFor(timeoutMs: Long = 15_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    /** As [waitPlaying], for a ViewModel without a screen. */
    private fun waitClock(timeoutMs: Long = 30_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    @Test fun streamsOfBothAddonsAreCollectedAndTheBestAutoplays() {
        val vm = viewModel()
        vm.loadMedia(MediaType.MOVIE, 102, null, null, null, null, null, null, null, null, false)
        waitFor { vm.uiState.value.selectedStreamUrl != null }
        waitFor { !vm.uiState.value.streamsSearching }
        val state = vm.uiState.value
        assertEquals("Iron Orbit", state.title)
        assertEquals(5, state.streams.size)
        assertTrue(state.selectedStreamUrl!!, state.selectedStreamUrl!!.endsWith("q=2160p"))
        assertEquals(null, state.error)
    }

    /** "Autoplay highest quality" caps what autoplays: at 720p the 720p stream plays. */
    @Test fun theHighestQualitySetCapsTheAutoplay() {
        val store = app.getSettingsDataStore()
        runBlocking { store.edit { it[stringPreferencesKey("auto_play_max_quality")] = "720p" } }
        try {
            val vm = viewModel()
            vm.loadMedia(MediaType.MOVIE, 102, null, null, null, null, null, null, null, null, false)
            waitFor { vm.uiState.value.selectedStreamUrl != null }
            assertTrue(vm.uiState.value.selectedStreamUrl!!, vm.uiState.value.selectedStreamUrl!!.endsWith("q=720p"))
        } finally {
            runBlocking { store.edit { it.remove(stringPreferencesKey("auto_play_max_quality")) } }
        }
    }

    /**
     * "Autoplay lowest quality" 4K with only the first addon's 1080p and 720p, and then a largest
     * size below the streams' sizes, leave no stream to autoplay, and the player says so.
     */
    @Test fun aLowestQualityOrLargestSizeNoStreamMeetsAutoplaysNothingAndSaysSo() {
        val store = app.getSettingsDataStore()
        runBlocking { component.streamRepositoryProvider.get().removeCustomAddonsByUrl(listOf(StandIns.addon("addon2.json").manifestUrl)) }
        try {
            for ((name, value) in listOf("auto_play_min_quality" to "4K", "auto_play_max_size" to "1 KB")) {
                runBlocking { store.edit { it.remove(stringPreferencesKey("auto_play_min_quality")); it[stringPreferencesKey(name)] = value } }
                val vm = viewModel()
                vm.loadMedia(MediaType.MOVIE, 102, null, null, null, null, null, null, null, null, false)
                waitFor { vm.uiState.value.streams.isNotEmpty() && !vm.uiState.value.streamsSearching }
                assertEquals(null, vm.uiState.value.selectedStreamUrl)
                assertEquals(PlayerMessage.Res(R.string.stream_no_sources_match), vm.uiState.value.error)
            }
        } finally {
            runBlocking { store.edit { it.remove(stringPreferencesKey("auto_play_max_size")) } }
        }
    }

    @Test fun pickingAnotherSourceSwitchesTheStream() {
        val vm = viewModel()
        vm.loadMedia(MediaType.MOVIE, 102, null, null, null, null, null, null, null, null, false)
        waitFor { vm.uiState.value.selectedStreamUrl != null && !vm.uiState.value.streamsSearching }
        val other = vm.uiState.value.streams.first { it.url!!.endsWith("q=480p") }
        val nonce = vm.uiState.value.streamSelectionNonce
        vm.selectStream(other)
        waitFor { vm.uiState.value.streamSelectionNonce > nonce }
        assertEquals(other.url, vm.uiState.value.selectedStreamUrl)
        assertEquals(other, vm.uiState.value.selectedStream)
    }

    @Test fun theRoutePlaysTheClipToItsEndAndItLeavesContinueWatching() {
        val history = component.watchHistoryRepositoryProvider.get()
        fun row() = runBlocking { history.getHistory() }.firstOrNull { it.show_tmdb_id == 102 }
        setDeviceContent {
            AppNavigation(rememberNavController(), AppViewModelFactory(component), Screen.Player.createRoute("movie", 102), {}, {})
        }
        waitPlaying { shows("Iron Orbit") }
        // Playing: the first progress row holds the clip's length.
        waitPlaying { row() != null }
        assertEquals(3L, row()!!.duration_seconds)
        // Played to the end: the title counts as watched and leaves the history.
        waitPlaying { row() == null }
    }

    @Test fun aFailingStreamShowsTheErrorAndRetryPlaysItAgain() {
        val vm = viewModel()
        rule.setContent {
            PlayerScreen(
                PlayerScreenArgs(
                    MediaType.MOVIE, 102, null, null, null, null, null, null, "tt9000102",
                    StandIns.addon().manifestUrl.replace("manifest.json", "media/missing.mp4"),
                    null, null, null, null, false, {}, { _, _, _, _ -> }
                ),
                vm
            )
        }
        waitPlaying { shows("Retry") }
        val nonce = vm.uiState.value.streamSelectionNonce
        rule.onNodeWithText("Retry").performClick()
        waitPlaying { vm.uiState.value.streamSelectionNonce > nonce }
        waitPlaying { shows("Retry") }
        assertTrue(rule.onAllNodesWithText("Back").fetchSemanticsNodes().isNotEmpty())
    }

    /** A stream handed in plays at once; the addons' sources for the title fill the list after it. */
    @Test fun aStreamHandedInKeepsPlayingWhileTheAddonsFillTheSourceList() {
        val vm = viewModel()
        val url = StandIns.addon("addon1.json").manifestUrl.replace("manifest.json", "media/clip.mp4?id=handed-in")
        vm.loadMedia(MediaType.MOVIE, 102, null, null, "tt9000102", url, null, null, null, null, false)
        waitClock { vm.uiState.value.selectedStreamUrl == url }
        waitClock { vm.uiState.value.streams.size == 6 }
        assertEquals(url, vm.uiState.value.selectedStreamUrl)
        assertEquals(url, vm.uiState.value.streams.first().url)
    }

    /** An IPTV provider's copy of the title (VOD) joins the addons' sources. */
    @Test fun anIptvProvidersCopyOfTheTitleJoinsTheSources() {
        val dir = Files.createTempDirectory("iptv").toFile()
        File("stubs/iptv/clip.ts").copyTo(File(dir, "clip.ts"))
        val provider = JsonParser.parseString(File("stubs/iptv/provider.json").readText()).asJsonObject
        provider.getAsJsonArray("movies").add(JsonParser.parseString(
            """{"id": "509", "name": "EN| Iron Orbit [1080p]", "year": "2022", "tmdb": "102", "category": "10"}"""
        ))
        File(dir, "provider.json").writeText(provider.toString())
        val server = IptvStandInServer(dir).start()
        try {
            val iptv = component.iptvRepositoryProvider.get()
            runBlocking {
                iptv.savePlaylists(listOf(IptvPlaylistEntry("vod", "Provider", IptvRepository.xtreamPlaylistUrl(server.baseUrl, server.username, server.password))))
            }
            val vm = viewModel()
            vm.loadMedia(MediaType.MOVIE, 102, null, null, null, null, null, null, null, null, false)
            waitClock { vm.uiState.value.streams.any { it.source == "iptv_vod" } && !vm.uiState.value.streamsSearching }
            val vod = vm.uiState.value.streams.filter { it.source == "iptv_vod" }
            assertEquals(listOf("EN| Iron Orbit [1080p]"), vod.map { it.title })
            assertTrue(vod.single().url!!, vod.single().url!!.startsWith(server.baseUrl + "/movie/"))
            assertEquals(6, vm.uiState.value.streams.size)
        } finally {
            runBlocking { component.iptvRepositoryProvider.get().savePlaylists(emptyList()) }
            server.stop()
        }
    }

    /**
     * The TV player hands the remote's keys to its controls once their container has focus, which
     * it asks for 100 ms into the composition's clock; that clock moves only with frames here, so
     * it is moved on until a node has focus (a key sent before is lost, as no view has focus).
     */
    private fun waitForKeyFocus() = waitFor {
        rule.mainClock.advanceTimeBy(50)
        rule.onAllNodes(isFocused()).fetchSemanticsNodes().isNotEmpty()
    }

    /** As [waitForKeyFocus], until the node [matcher] matches has the focus. */
    private fun waitForFocusOn(matcher: SemanticsMatcher) = waitFor {
        rule.mainClock.advanceTimeBy(50)
        rule.onAllNodes(isFocused() and matcher).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * On a TV the remote's keys go through the player's key handler: play/pause pauses (the
     * controls come up) and resumes, the volume keys move the media volume, Back hides the
     * controls, Left and Right seek 10 s back and on (within the 3 s clip), Back closes their
     * overlay and, with nothing shown, leaves the player.
     */
    @Config(qualifiers = "w960dp-h540dp-land-television")
    @Test fun theRemotesKeysPauseSeekSetTheVolumeAndGoBackStepByStep() {
        val audio = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        var left = false
        val vm = viewModel()
        rule.setContent {
            PlayerScreen(
                PlayerScreenArgs(
                    MediaType.MOVIE, 102, null, null, null, null, null, null, null, null,
                    null, null, null, null, false, { left = true }, { _, _, _, _ -> }
                ),
                vm
            )
        }
        waitForKeyFocus()
        // The loading screen (with the title) goes when playback starts, early in the 3 s clip.
        waitPlaying { shows("Iron Orbit") }
        waitPlaying { !shows("Iron Orbit") }
        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
        waitPlaying { showsIcon("Play") }
        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
        waitPlaying { showsIcon("Pause") }
        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
        waitPlaying { showsIcon("Play") }
        val volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC)
        key(KeyEvent.KEYCODE_VOLUME_UP)
        assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        key(KeyEvent.KEYCODE_VOLUME_DOWN)
        assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        key(KeyEvent.KEYCODE_BACK)
        waitPlaying { !showsIcon("Play") }
        key(KeyEvent.KEYCODE_DPAD_LEFT)
        assertTrue(shows("-10s") && shows("0:00 / 0:03"))
        key(KeyEvent.KEYCODE_BACK)
        waitPlaying { !shows("-10s") }
        assertTrue(!left)
        key(KeyEvent.KEYCODE_DPAD_RIGHT)
        assertTrue(shows("+10s") && shows("0:03 / 0:03"))
        key(KeyEvent.KEYCODE_BACK)
        waitPlaying { !shows("+10s") }
        assertTrue(!left)
        key(KeyEvent.KEYCODE_BACK)
        waitPlaying { left }
    }

    /**
     * The skip service's intervals of an episode: Skip Intro shows in the intro and the remote's
     * Up (controls hidden) and Centre press it, which seeks past the intro;
     * where the outro starts the next-episode prompt comes up (the controls hidden) and the remote
     * works it, the controls showing or not: Right and Left move the focus it shows, Centre on Play now
     * plays the next episode from the same addon.
     */
    @Config(qualifiers = "w960dp-h540dp-land-television")
    @Test fun theSkipServicesIntroIsSkippedAndTheOutroPromptsTheNextEpisode() {
        StandIns.skip()
        // Autoplay next off: only Play now plays the next episode.
        runBlocking { app.getSettingsDataStore().edit { it[booleanPreferencesKey("auto_play_next")] = false } }
        try {
            InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
            var next: EpisodeIdentity? = null
            var nextAddon: String? = null
            val vm = viewModel()
            rule.setContent {
                PlayerScreen(
                    PlayerScreenArgs(
                        MediaType.TV, 201, 1, 1, 1, 1, null, null, null, null,
                        null, null, null, null, false, {}, { identity, addonId, _, _ -> next = identity; nextAddon = addonId }
                    ),
                    vm
                )
            }
            waitPlaying { shows("Skip Intro") }
            key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
            waitPlaying { showsIcon("Play") }
            assertTrue(shows("0:00"))
            // With the controls hidden Up focuses the button and Centre presses it.
            key(KeyEvent.KEYCODE_BACK)
            waitPlaying { !showsIcon("Play") }
            key(KeyEvent.KEYCODE_DPAD_UP)
            waitForFocusOn(hasText("Skip Intro"))
            key(KeyEvent.KEYCODE_DPAD_CENTER)
            // Paused in the intro, the skip seeks to its end + 0.5 s (1.5 s).
            waitPlaying { !shows("Skip Intro") && vm.uiState.value.activeSkipInterval == null }
            // Down brings the controls up (play/pause focused) and Centre resumes; the controls still show at the prompt.
            key(KeyEvent.KEYCODE_DPAD_DOWN)
            waitForFocusOn(hasContentDescription("Play"))
            key(KeyEvent.KEYCODE_DPAD_CENTER)
            waitPlaying { shows("Play now") }
            assertTrue(showsIcon("Pause"))
            assertEquals("outro", vm.uiState.value.activeSkipInterval!!.type)
            key(KeyEvent.KEYCODE_DPAD_RIGHT)
            assertTrue(showsSelected("Cancel") && !showsSelected("Play now"))
            key(KeyEvent.KEYCODE_DPAD_LEFT)
            assertTrue(showsSelected("Play now"))
            key(KeyEvent.KEYCODE_DPAD_CENTER)
            waitPlaying { next != null }
            assertEquals(EpisodeIdentity(1, 2), next)
            assertEquals(vm.uiState.value.selectedStream!!.addonId, nextAddon)
        } finally {
            runBlocking { app.getSettingsDataStore().edit { it.remove(booleanPreferencesKey("auto_play_next")) } }
            System.clearProperty("zenvaria.skip.url")
        }
    }

    /**
     * On a TV, after play/pause the D-pad moves the focus over the controls (Left: play/pause, then
     * Rewind, Sources); Back from the Sources panel (opened) returns to the controls, on Sources.
     */
    @Config(qualifiers = "w960dp-h540dp-land-television")
    @Test fun backFromTheSourcesPanelReturnsToTheControls() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
        rule.setContent {
            PlayerScreen(
                PlayerScreenArgs(
                    MediaType.MOVIE, 102, null, null, null, null, null, null, null, null,
                    null, null, null, null, false, {}, { _, _, _, _ -> }
                ),
                viewModel()
            )
        }
        waitForKeyFocus()
        waitPlaying { shows("Iron Orbit") }
        waitPlaying { !shows("Iron Orbit") }
        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
        waitPlaying { showsIcon("Play") }
        key(KeyEvent.KEYCODE_DPAD_LEFT, times = 3)
        waitForFocusOn(hasContentDescription("Sources"))
        rule.onNodeWithContentDescription("Sources").performClick()
        waitPlaying { shows("Sources") }
        key(KeyEvent.KEYCODE_BACK)
        waitForFocusOn(hasContentDescription("Sources"))
        assertTrue(!shows("Sources") && showsIcon("Play"))
    }

    /**
     * With "Frame rate matching" at Start, the display asks for the mode of its resolution whose rate
     * fits the clip's 10 fps best (50 Hz over the 60 Hz it runs at) while the clip plays, and for
     * its own mode again once the player is left at the clip's end.
     */
    @Config(qualifiers = "w960dp-h540dp-land-television")
    @Test fun theDisplayModeFollowsTheStreamsFrameRateAndIsRestoredOnLeaving() {
        runBlocking { app.getSettingsDataStore().edit { it[stringPreferencesKey("frame_rate_matching")] = "Start" } }
        val mode = rule.activity.windowManager.defaultDisplay.mode
        ShadowDisplayManager.setSupportedModes(Display.DEFAULT_DISPLAY, mode, Display.Mode(7, mode.physicalWidth, mode.physicalHeight, 50f))
        fun requested() = rule.activity.window.attributes.preferredDisplayModeId
        val shown = mutableStateOf(true)
        rule.setContent {
            if (shown.value) PlayerScreen(
                PlayerScreenArgs(
                    MediaType.MOVIE, 102, null, null, null, null, null, null, null, null,
                    null, null, null, null, false, { shown.value = false }, { _, _, _, _ -> }
                ),
                viewModel()
            )
        }
        try {
            waitPlaying { requested() == 7 }
            waitPlaying { !shown.value }
            waitPlaying { requested() == mode.modeId }
        } finally {
            runBlocking { app.getSettingsDataStore().edit { it.remove(stringPreferencesKey("frame_rate_matching")) } }
        }
    }

    private fun showsSelected(text: String) = rule.onAllNodes(hasText(text) and isSelected()).fetchSemanticsNodes().isNotEmpty()

    /**
     * On a TV Down brings the controls up (play/pause focused) and Down again focuses the seek bar:
     * Right browses 10 s on (to the 3 s clip's end) and Centre seeks there.
     */
    @Config(qualifiers = "w960dp-h540dp-land-television")
    @Test fun theSeekBarSeeksWhereTheRemoteMovesIt() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
        rule.setContent {
            PlayerScreen(
                PlayerScreenArgs(
                    MediaType.MOVIE, 102, null, null, null, null, null, null, null, null,
                    null, null, null, null, false, {}, { _, _, _, _ -> }
                ),
                viewModel()
            )
        }
        waitForKeyFocus()
        waitPlaying { shows("Iron Orbit") }
        waitPlaying { !shows("Iron Orbit") }
        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
        waitPlaying { showsIcon("Play") }
        key(KeyEvent.KEYCODE_BACK)
        waitPlaying { !showsIcon("Play") }
        key(KeyEvent.KEYCODE_DPAD_DOWN)
        waitForFocusOn(hasContentDescription("Play"))
        fun atTheEnd() = rule.onAllNodesWithText("0:03").fetchSemanticsNodes().size
        assertTrue(shows("0:00") && atTheEnd() == 1)
        key(KeyEvent.KEYCODE_DPAD_DOWN)
        key(KeyEvent.KEYCODE_DPAD_RIGHT)
        // The bar's position shows the browsed end beside the clip's length.
        assertEquals(2, atTheEnd())
        key(KeyEvent.KEYCODE_DPAD_CENTER)
        // Sought: the position (the clip's last frame, paused) stands where the bar was taken.
        waitPlaying { atTheEnd() == 1 && !shows("0:00") && shows("0:02") }
    }

    /** Clicks the [index]th + button of a sheet's steppers. */
    private fun plus(index: Int) {
        val buttons = rule.onAllNodesWithText("+", useUnmergedTree = true)
        assertTrue("no + $index; showing " + texts(), buttons.fetchSemanticsNodes().size > index)
        buttons[index].performClick()
    }

    /** Opens the player route (a phone's controls) and pauses once it plays. */
    private fun openTheRouteOnAPhoneAndPause() {
        setDeviceContent {
            AppNavigation(rememberNavController(), AppViewModelFactory(component), Screen.Player.createRoute("movie", 102), {}, {})
        }
        waitPlaying { showsIcon("Pause") }
        rule.onNodeWithContentDescription("Pause").performClick()
    }

    /**
     * On a phone the audio sheet sets the audio delay, which the profile keeps for its next
     * playback (another profile starts at 0).
     */
    @Config(qualifiers = "w640dp-h360dp-land")
    @Test fun aPhoneSetsTheAudioDelayAndTheProfileKeepsIt() {
        openTheRouteOnAPhoneAndPause()
        waitPlaying { showsIcon("Play") && shows("Audio") }
        rule.onAllNodesWithText("Audio")[0].performClick()
        waitPlaying { shows("Audio delay") }
        plus(2)
        waitPlaying { shows("50 ms") }
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        waitPlaying { !shows("Audio delay") }

        fun delayLoaded(): Long {
            val vm = viewModel()
            vm.loadMedia(MediaType.MOVIE, 102, null, null, null, null, null, null, null, null, false)
            waitFor { vm.uiState.value.title.isNotEmpty() }
            return vm.uiState.value.audioDelayMs
        }
        assertEquals(50L, delayLoaded())
        component.profileManagerProvider.get().setCurrentProfileId("other-${System.nanoTime()}")
        assertEquals(0L, delayLoaded())
    }

    /**
     * With "Autoplay next episode" on (the default), Northbound S1 E1 played to its end is followed
     * by E2 from the addon and release (binge group) E1 played.
     */
    @Config(qualifiers = "w960dp-h540dp-land-television")
    @Test fun theNextEpisodeAutoplaysFromTheSameAddonAndRelease() {
        val addon = StandIns.addon()
        lateinit var nav: NavHostController
        setDeviceContent {
            nav = rememberNavController()
            val route = Screen.Player.createRoute("tv", 201, 1, 1, null, "org.stubs.addon.one", null, "org.stubs.addon.one-720p")
            AppNavigation(nav, AppViewModelFactory(component), route, {}, {})
        }
        waitPlaying { nav.currentBackStackEntry?.arguments?.getString("episode") == "2" }
        assertEquals("org.stubs.addon.one-720p", nav.currentBackStackEntry!!.arguments!!.getString("bingeGroup"))
        waitPlaying { addon.requests.any { it.startsWith("GET /media/clip.mp4") && "%3A1%3A2&q=720p" in it } }
    }

    /** With "Autoplay next episode" off the player leaves at the episode's end. */
    @Config(qualifiers = "w960dp-h540dp-land-television")
    @Test fun withAutoplayNextOffThePlayerLeavesAtTheEpisodesEnd() {
        runBlocking { app.getSettingsDataStore().edit { it[booleanPreferencesKey("auto_play_next")] = false } }
        try {
            var left = false
            var next: EpisodeIdentity? = null
            rule.setContent {
                PlayerScreen(
                    PlayerScreenArgs(
                        MediaType.TV, 201, 1, 1, 1, 1, null, null, null, null,
                        null, null, null, null, false, { left = true }, { identity, _, _, _ -> next = identity }
                    ),
                    viewModel()
                )
            }
            waitPlaying { left }
            assertEquals(null, next)
        } finally {
            runBlocking { app.getSettingsDataStore().edit { it.remove(booleanPreferencesKey("auto_play_next")) } }
        }
    }

    /** A stream that fails once is reloaded and plays, no error shown (one that fails again shows it, above). */
    @Test fun aStreamThatFailsOnceIsReloadedAndPlays() {
        val addon = StandIns.addon()
        addon.failClipRequests.set(FAIL_ONCE)
        try {
            val vm = viewModel()
            rule.setContent {
                PlayerScreen(
                    PlayerScreenArgs(
                        MediaType.MOVIE, 102, null, null, null, null, null, null, "tt9000102",
                        addon.manifestUrl.replace("manifest.json", "media/clip.mp4?id=fails-once"),
                        null, null, null, null, false, {}, { _, _, _, _ -> }
                    ),
                    vm
                )
            }
            // Playing: the progress is saved to the watch history.
            val history = component.watchHistoryRepositoryProvider.get()
            waitPlaying { vm.uiState.value.error != null || runBlocking { history.getHistory() }.any { it.show_tmdb_id == 102 } }
            assertEquals(null, vm.uiState.value.error)
        } finally {
            addon.failClipRequests.set(0)
        }
    }

    /** On a phone that has picture in picture, the player's button puts the activity into it. */
    @Config(qualifiers = "w640dp-h360dp-land")
    @Test fun aPhoneEntersPictureInPictureFromItsButton() {
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true)
        openTheRouteOnAPhoneAndPause()
        waitPlaying { showsIcon("Picture in picture") }
        rule.onNodeWithContentDescription("Picture in picture").performClick()
        assertTrue(rule.activity.isInPictureInPictureMode)
    }

    /** The remote's Next key leaves for the show's next episode, carrying the stream's addon over. */
    @Config(qualifiers = "w960dp-h540dp-land-television")
    @Test fun theRemotesNextKeyPlaysTheNextEpisode() {
        var next: Pair<EpisodeIdentity, String?>? = null
        val vm = viewModel()
        rule.setContent {
            PlayerScreen(
                PlayerScreenArgs(
                    MediaType.TV, 201, 1, 1, 1, 1, null, null, null, null,
                    null, null, null, null, false, {}, { identity, addonId, _, _ -> next = identity to addonId }
                ),
                vm
            )
        }
        waitPlaying { vm.uiState.value.selectedStream != null }
        // Until the episode list is in, Next only brings the controls up.
        waitPlaying { key(KeyEvent.KEYCODE_MEDIA_NEXT); next != null }
        assertEquals(EpisodeIdentity(1, 2), next!!.first)
        assertEquals(vm.uiState.value.selectedStream!!.addonId, next!!.second)
    }

    /** On a phone-sized screen the route shows the phone controls: speed, aspect ratio, lock. */
    @Config(qualifiers = "w640dp-h360dp-land")
    @Test fun aPhoneGetsTheTouchControlsWithSpeedAspectAndLock() {
        openTheRouteOnAPhoneAndPause()
        waitPlaying { showsIcon("Play") && shows("1.0x") }

        rule.onNodeWithText("1.0x").performClick()
        waitPlaying { shows("1.5x") }
        rule.onNodeWithText("1.5x").performClick()
        waitPlaying { shows("1.5x") && !shows("0.75x") }

        rule.onNodeWithContentDescription("More settings").performClick()
        waitPlaying { shows("Aspect: Fill") }
        rule.onNodeWithText("Aspect: Fill").performClick()
        waitPlaying { shows("Fill") }

        rule.onNodeWithContentDescription("Close More settings").performClick()
        waitPlaying { !shows("Aspect: Fill") }
        rule.onNodeWithContentDescription("Lock").performClick()
        waitPlaying { !showsIcon("Lock") && !shows("1.5x") }
        // Locked, Back only shows the way to unlock; unlocking brings the controls back.
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        waitPlaying { showsIcon("Unlock") }
        rule.onNodeWithContentDescription("Unlock").performClick()
        waitPlaying { shows("1.5x") }
    }

    /** On a phone, a receiver picked for the Cast button takes the stream over at its position; the button ends the session. */
    @Config(
        qualifiers = "w640dp-h360dp-land",
        shadows = [
            CastStandIn.ShadowCastContext::class, CastStandIn.ShadowSessionManager::class, CastStandIn.ShadowSession::class,
            CastStandIn.ShadowCastSession::class, CastStandIn.ShadowRemoteMediaClient::class
        ]
    )
    @Test fun aCastSessionTakesTheStreamOverAndTheCastButtonEndsIt() {
        CastStandIn.reset()
        setDeviceContent {
            AppNavigation(rememberNavController(), AppViewModelFactory(component), Screen.Player.createRoute("movie", 102), {}, {})
        }
        waitPlaying { showsIcon("Pause") && showsIcon("Cast") }
        CastStandIn.startSession()
        waitPlaying { CastStandIn.loadedMedia != null && showsIcon("Play") }
        assertTrue(CastStandIn.loadedMedia.contentId!!, CastStandIn.loadedMedia.contentId!!.endsWith("q=2160p"))
        assertTrue(CastStandIn.playing)
        rule.onNodeWithContentDescription("Cast").performClick()
        assertTrue(!CastStandIn.playing)
    }
}
