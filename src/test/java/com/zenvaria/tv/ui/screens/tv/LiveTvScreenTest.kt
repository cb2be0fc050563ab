package com.zenvaria.tv.ui.screens.tv

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.zenvaria.tv.DaggerZenvariaApplication_HiltComponents_SingletonC.SingletonCImpl
import com.zenvaria.tv.MainActivity
import com.zenvaria.tv.ZenvariaApplication
import com.zenvaria.tv.data.repository.IptvPlaylistEntry
import com.zenvaria.tv.data.repository.IptvRepository
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performSemanticsAction
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.iptv.IptvStandInServer
import java.time.Duration
import androidx.datastore.preferences.core.edit
import com.zenvaria.tv.util.getSettingsDataStore

/** Live TV from the main screens against the IPTV stand-in: channels, guide, playback, favourites. */
@RunWith(RobolectricTestRunner::class)
class LiveTvScreenTest {
    /**
     * No activity is launched by the rule itself; `openLiveTv` launches one and stores it in
     * `scenario`.
     */
    @get:Rule val rule = createEmptyComposeRule()

    private val app get() = ApplicationProvider.getApplicationContext<ZenvariaApplication>()
    /**
     * The cast exposes the generated component's providers, so tests use the app's own repository
     * instances.
     */
    private val component get() = app.generatedComponent() as SingletonCImpl
    /**
     * A getter, so every use asks the provider again rather than holding one instance in a field.
     */
    private val iptv get() = component.iptvRepositoryProvider.get()

    private var scenario: ActivityScenario<MainActivity>? = null
    /**
     * Records the scenario as well as returning it, so `close` shuts it even in tests that ignore
     * the return value.
     */
    private fun openLiveTv(withPlaylist: Boolean): ActivityScenario<MainActivity> = rule.openLiveTv(server, withPlaylist).also { scenario = it }

    // An activity left open keeps its screen composing into the next test, which then never idles.
    @After fun close() { scenario?.close() }

    /**
     * Substring matching, so text inside longer labels (for example a number prefix) also counts.
     */
    private fun waitForText(text: String, timeoutMs: Long = 15_000) =
        rule.waitUntil(timeoutMs) { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    @Test fun showsGroupsChannelsAndTheGuideThenPlaysAndFavouritesAChannel() {
        openLiveTv(withPlaylist = true)
        waitForText("Pitchside")
        rule.onNodeWithText("All channels").assertExists()
        rule.onNodeWithText("Sports").assertExists()
        // Guide cells carry the programme titles laid around now by the stand-in's guide.
        waitForText("Cup Final: Rovers v United")
        // Another programme title has to be on screen as well, which shows that guide rows beyond
        // the sports channel were filled in.
        rule.onAllNodesWithText("Morning Briefing", substring = true).fetchSemanticsNodes().isNotEmpty().let(::assertTrue)

        // A group narrows the list.
        // (by its click action: the sidebar's lower rows may lie out of view)
        rule.onNodeWithText("Kids").performSemanticsAction(SemanticsActions.OnClick)
        waitForText("Little Owls")
        // Once Kids is selected, a channel from another group must no longer be listed.
        assertTrue(rule.onAllNodesWithText("Pitchside").fetchSemanticsNodes().isEmpty())

        // Selecting a channel plays its stream.
        rule.onNodeWithText("Little Owls").performClick()
        // Any stream request counts here, so this only shows that playback started.
        rule.waitUntil(10_000) { server.requests.any { it.startsWith("GET /stream/") } }

        // Favourites: a long press opens the channel's menu.
        rule.onNodeWithText("Little Owls").performTouchInput { longClick() }
        rule.onNodeWithText("Add to favorites").performClick()
        // Waits on the repository, because saving the favourite is asynchronous; exactly one
        // favourite is expected.
        rule.waitUntil(5_000) { iptv.favoriteChannels().size == 1 }
        // The Favorites group has to list the channel that was just saved.
        rule.onNodeWithText("Favorites").performClick()
        waitForText("Little Owls")
    }

    /**
     * Checks that the search matches both programme titles and channel numbers.
     */
    @Test fun searchFindsChannelsByProgrammeTitleAndNumber() {
        openLiveTv(withPlaylist = true)
        waitForText("Pitchside")
        rule.onNodeWithText("Search channels").performClick()
        // The search field is located as the node that accepts text input.
        rule.onNode(hasSetTextAction()).performTextInput("cup final")
        // The result row names the matching programme; the guide rows don't.
        waitForText(": Cup Final: Rovers v United")
        // Replaces the title query with a channel number.
        rule.onNode(hasSetTextAction()).performTextReplacement("4")
        // The title results have to disappear before anything is clicked, which proves the number
        // query has taken effect.
        rule.waitUntil(5_000) { rule.onAllNodesWithText(": Cup Final", substring = true).fetchSemanticsNodes().isEmpty() }
        // Two nodes carry "Little Owls" once the number is typed, and the second one is clicked.
        rule.onAllNodesWithText("Little Owls")[1].performClick()
        rule.waitUntil(10_000) { server.requests.any { it.startsWith("GET /stream/") } }
    }

    @OptIn(androidx.compose.ui.test.ExperimentalTestApi::class)
    @Test fun switchesPlaylistAndTunesByNumber() {
        // The Xtream playlist is saved before launch, and the M3U one is added after launch, so
        // the screen has to pick up a change in its sources while it is open.
        runBlocking {
            iptv.savePlaylists(listOf(IptvPlaylistEntry("x", "Provider", IptvRepository.xtreamPlaylistUrl(server.baseUrl, server.username, server.password))))
        }
        openLiveTv(withPlaylist = false)
        runBlocking {
            // Appends to the current playlists instead of replacing them, keeping the Xtream
            // entry.
            iptv.savePlaylists(iptv.config.value.playlists + IptvPlaylistEntry("tv", "Home TV", "${server.baseUrl}/playlist.m3u", epgUrl = "${server.baseUrl}/epg.xml"))
        }
        // Both playlists' channels, then the M3U playlist's four alone.
        rule.waitUntil(15_000) { rule.onAllNodes(hasText("All channels") and hasText("8")).fetchSemanticsNodes().isNotEmpty() }
        // Picking the "Home TV" source narrows the count on "All channels" from 8 to 4.
        rule.onNodeWithText("Home TV", substring = true).performClick()
        rule.waitUntil(5_000) { rule.onAllNodes(hasText("All channels") and hasText("4")).fetchSemanticsNodes().isNotEmpty() }

        // "3" on the remote tunes Pitchside of the playlist's numbering.
        server.requests.clear()
        // The key goes to whichever node currently holds focus, the way a remote's digit key
        // would.
        rule.onNode(isFocused()).performKeyInput { pressKey(Key.Three) }
        // Advances the paused main looper by 1.6 s, so work that the key press posted with a delay
        // can run before the wait below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1_600))
        // Stream 201 is the one Pitchside plays (the fullscreen test waits on the same path).
        rule.waitUntil(10_000) { server.requests.any { it.startsWith("GET /stream/201") } }
    }

    @Test fun fullscreenHidesTheBottomBarUntilBack() {
        val scenario = openLiveTv(withPlaylist = true)
        waitForText("Pitchside")
        rule.onNodeWithText("Pitchside").performClick()
        rule.waitUntil(10_000) { server.requests.any { it.startsWith("GET /stream/201") } }
        // While the channel plays in the preview, the bottom bar is still shown.
        rule.onNodeWithText("Home").assertExists()
        // The playing channel again opens it full screen: the bar leaves; Back brings it back.
        rule.onNodeWithText("Pitchside").performClick()
        rule.waitUntil(5_000) { rule.onAllNodesWithText("Home").fetchSemanticsNodes().isEmpty() }
        // Back goes through the activity's dispatcher, on the activity's thread.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        rule.waitUntil(5_000) { rule.onAllNodesWithText("Home").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test fun choosesAChannelsOtherSource() {
        openLiveTv(withPlaylist = true)
        // Both channels have to be listed before the long press.
        waitForText("Harbour News HD")
        // Harbour News HD shares the guide id of Harbour News: the channel's menu offers it as a source.
        rule.onAllNodesWithText("Harbour News")[0].performTouchInput { longClick() }
        rule.onNodeWithText("Other sources").performClick()
        waitForText("Choose source")
        // Clears the stream request made on opening, so only the source choice can satisfy the
        // wait.
        server.requests.clear()
        // Restricted to the dialog, because the channel list also shows "Harbour News HD".
        rule.onNode(hasText("Harbour News HD") and hasAnyAncestor(isDialog())).performClick()
        rule.waitUntil(10_000) { server.requests.any { it.startsWith("GET /stream/102") } }
    }

    // (a TV-sized screen: the default one leaves the programme cells no width beside the channels)
    @Config(qualifiers = "w960dp-h540dp-land-television")
    @OptIn(androidx.compose.ui.test.ExperimentalTestApi::class)
    @Test fun movesThroughTheGuideGrid() {
        openLiveTv(withPlaylist = true)
        waitForText("Cup Final: Rovers v United")
        // Key presses start from a known focus: the Harbour News row.
        rule.waitUntil(5_000) { rule.onAllNodes(isFocused() and hasText("Harbour News")).fetchSemanticsNodes().isNotEmpty() }
        // Waits for idle after each key, so focus has moved before the next assertion.
        fun press(key: Key) { rule.onNode(isFocused()).performKeyInput { pressKey(key) }; rule.waitForIdle() }

        // Builds an OR of substring matchers for the focused node. Which programme holds focus
        // depends on the current time, so any of the given titles passes.
        fun focusedOnOneOf(vararg titles: String) =
            rule.onNode(isFocused() and titles.map { hasText(it, substring = true) }.reduce { a, b -> a or b }).assertExists()

        // Down along the channels (the preview follows), Right into Pitchside's programmes, Up to
        // the programmes of the row above (Harbour News HD, on Harbour News' guide).
        press(Key.DirectionDown)
        rule.onNode(isFocused() and hasText("Harbour News HD")).assertExists()
        // The preview header shows the channel number, two spaces and the name.
        waitForText("2  Harbour News HD")
        press(Key.DirectionDown)
        rule.onNode(isFocused() and hasText("Pitchside")).assertExists()
        waitForText("3  Pitchside")
        press(Key.DirectionRight)
        focusedOnOneOf("Cup Final: Rovers v United", "Match Review", "Training Ground")
        press(Key.DirectionUp)
        focusedOnOneOf("Morning Briefing", "World Desk", "Market Watch")
        waitForText("2  Harbour News HD")
    }

    /** The playing channel takes the audio language set in Settings; its subtitle pick is applied. */
    @Test fun thePlayingChannelsSubtitlePickIsApplied() {
        // Sets the audio language in the settings store before launch, so the player is built with
        // it.
        val audio = androidx.datastore.preferences.core.stringPreferencesKey("audio_language")
        runBlocking { app.getSettingsDataStore().edit { it[audio] = "de" } }
        val scenario = openLiveTv(withPlaylist = true)
        waitForText("Pitchside")
        rule.onNodeWithText("Pitchside").performClick()
        rule.waitUntil(10_000) { server.requests.any { it.startsWith("GET /stream/201") } }
        // Subtitles on; the track picker (from the playing channel's menu) turns them off.
        lateinit var player: Player
        // Subtitles count as off when text tracks are among the player's disabled track types.
        fun subtitlesOff() = C.TRACK_TYPE_TEXT in player.trackSelectionParameters.disabledTrackTypes
        scenario.onActivity { activity ->
            fun find(v: View): PlayerView? = v as? PlayerView ?: (v as? ViewGroup)?.children?.firstNotNullOfOrNull(::find)
            // Throws if there is no `PlayerView` or it has no player, which fails the test.
            player = find(activity.window.decorView)!!.player!!
            // Turns text tracks on directly on the player, on the activity's thread, so the menu
            // step below has something to turn off.
            player.trackSelectionParameters = player.trackSelectionParameters.buildUpon().setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false).build()
        }
        rule.waitForIdle()
        // Shows that the "de" setting reached the player's preferred audio languages.
        org.junit.Assert.assertEquals(listOf("de"), player.trackSelectionParameters.preferredAudioLanguages)
        runBlocking { app.getSettingsDataStore().edit { it.remove(audio) } }
        assertFalse(subtitlesOff())
        rule.onNodeWithText("Pitchside").performTouchInput { longClick() }
        rule.onNodeWithText("Audio and subtitles").performClick()
        // Restricted to the dialog, and matched by substring, because the "Off" entry may carry
        // more text.
        rule.onNode(hasText("Off", substring = true) and hasAnyAncestor(isDialog())).performClick()
        rule.waitForIdle()
        // The pick made in the dialog must show up on the player as text tracks disabled.
        assertTrue(subtitlesOff())
    }

    @Test fun withoutSourcesOffersTheSourceDialog() {
        openLiveTv(withPlaylist = false)
        // With no saved playlist, the screen shows an empty state instead of channels.
        rule.onNodeWithText("No IPTV playlist yet").assertExists()
        rule.onNodeWithText("Add playlist").performClick()
        rule.onNodeWithText("Save").assertExists()
    }

    @Test fun anXtreamPasswordRefusedIsShown() {
        runBlocking { iptv.savePlaylists(listOf(IptvPlaylistEntry("x", "Panel", IptvRepository.xtreamPlaylistUrl(server.baseUrl, server.username, "letmein")))) }
        openLiveTv(withPlaylist = false)
        // The refusal reason appears inside the load-error message.
        waitForText("Could not load the channels: Xtream account refused")
    }

    companion object {
        /**
         * One server is shared by every test in the class, started once before them and stopped
         * after.
         */
        private lateinit var server: IptvStandInServer

        @BeforeClass @JvmStatic fun startServer() { server = IptvStandInServer().start() }
        @AfterClass @JvmStatic fun stopServer() { server.stop() }
    }
}
