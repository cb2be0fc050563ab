package com.zenvaria.tv.ui.screens.tv

import android.content.Intent
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.pressKey
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.zenvaria.tv.DaggerZenvariaApplication_HiltComponents_SingletonC.SingletonCImpl
import com.zenvaria.tv.MainActivity
import com.zenvaria.tv.StandIns
import com.zenvaria.tv.ZenvariaApplication
import com.zenvaria.tv.data.repository.IptvPlaylistEntry
import com.zenvaria.tv.data.repository.IptvRepository
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.sportsdb.SportsDbServer
import stubs.iptv.IptvStandInServer

/**
 * The sports guide of live TV against the IPTV, addon and sports-data stand-ins: events found in
 * the guide, in the addon's sports catalog and in the fixtures' broadcasters; D-pad moves over the
 * cards.
 */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class SportsGuideTest {
    @get:Rule val rule = createEmptyComposeRule()

    private val app get() = ApplicationProvider.getApplicationContext<ZenvariaApplication>()
    private val component get() = app.generatedComponent() as SingletonCImpl

    private fun waitForText(text: String, timeoutMs: Long = 40_000) =
        rule.waitUntil(timeoutMs) { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    private fun pressOnFocused(key: Key) {
        rule.onNode(isFocused()).performKeyInput { pressKey(key) }
        rule.waitForIdle()
    }

    private fun openSportsGuide() {
        rule.onNodeWithText("Sports guide").performClick()
        // Guide events, with the competition of their fixture from the sports-data stand-in.
        waitForText("Harbour Cup · Pitchside")
    }

    private var scenario: ActivityScenario<MainActivity>? = null

    @After fun close() { scenario?.close() }

    /** Anna with the playlist and the stand-in addon installed, in live TV's sports guide. */
    private fun openWithAddon() {
        runBlocking {
            component.profileRepositoryProvider.get().createProfile("Anna")
            component.iptvRepositoryProvider.get().savePlaylists(
                listOf(IptvPlaylistEntry("tv", "Home TV", "${iptv.baseUrl}/playlist.m3u", epgUrl = "${iptv.baseUrl}/epg.xml")),
            )
        }
        scenario = ActivityScenario.launch(Intent(app, MainActivity::class.java))
        rule.onNodeWithText("Anna").performClick()
        // Addons are the profile's: installed once Anna is the current profile (her home is up).
        waitForText("TV")
        runBlocking { component.streamRepositoryProvider.get().installAddonFromUrl(StandIns.addon("addon1.json").manifestUrl) }
        rule.onNodeWithText("TV").performClick()
        waitForText("Pitchside")
        openSportsGuide()
    }

    @Test fun findsGuideFixtureAndAddonEventsAndMovesOverTheCards() {
        openWithAddon()

        // A card takes the focus (the addon events' row may load above the guide's); Right moves
        // along its row.
        rule.waitUntil(10_000) { rule.onAllNodes(isFocused() and hasText("Sports guide").not()).fetchSemanticsNodes().isNotEmpty() }
        val first = rule.onNode(isFocused()).fetchSemanticsNode().config.getOrNull(SemanticsProperties.Text).toString()
        pressOnFocused(Key.DirectionRight)
        rule.waitUntil(5_000) { rule.onNode(isFocused()).fetchSemanticsNode().config.getOrNull(SemanticsProperties.Text).toString() != first }
    }

    /** Down from the "Live now" row and Up again return to its card; start times are 24-hour, as the clock setting. */
    @Test fun upReturnsToTheLiveNowRowAndTimesAre24Hour() {
        openWithAddon()
        waitForText("Live now")
        rule.waitUntil(10_000) { rule.onAllNodes(isFocused() and hasText("Sports guide").not()).fetchSemanticsNodes().isNotEmpty() }
        // A "Live now" card is labelled LIVE (an addon's), ON AIR (the guide's) or STARTING.
        fun focusedLive() = listOf("LIVE", "ON AIR", "STARTING").any { rule.onAllNodes(isFocused() and hasText(it)).fetchSemanticsNodes().isNotEmpty() }
        // From the "Live now" card Down goes to the row below; from there Up comes back, twice.
        repeat(2) {
            if (focusedLive()) pressOnFocused(Key.DirectionDown).also { rule.waitUntil(5_000) { !focusedLive() } }
            pressOnFocused(Key.DirectionUp)
            rule.waitUntil(5_000) { focusedLive() }
        }
        assertTrue(listOf(" AM", " PM").none { rule.onAllNodesWithText(it, substring = true).fetchSemanticsNodes().isNotEmpty() })
    }

    /** Opened while the channels are read again (the sources were saved) and the guide is held: it waits for them, never "none found". */
    @Test fun openedBeforeTheChannelsAreStoredListsTheEventsOnceTheyAre() {
        val repository = component.iptvRepositoryProvider.get()
        runBlocking {
            component.profileRepositoryProvider.get().createProfile("Anna")
            repository.savePlaylists(listOf(IptvPlaylistEntry("tv", "Home TV", "${iptv.baseUrl}/playlist.m3u", epgUrl = "${iptv.baseUrl}/epg.xml")))
        }
        scenario = ActivityScenario.launch(Intent(app, MainActivity::class.java))
        rule.onNodeWithText("Anna").performClick()
        waitForText("TV")
        rule.onNodeWithText("TV").performClick()
        waitForText("Pitchside")
        repository.invalidateCache()
        rule.onNodeWithText("Sports guide").performClick()
        assertTrue(runCatching { waitForText("No sports events found", 3_000) }.isFailure)
        runBlocking { repository.loadSnapshot() }
        waitForText("Harbour Cup · Pitchside")
    }

    /** A group locked behind the profile PIN (Sports, Pitchside's) feeds no event to the guide. */
    @Test fun leavesOutTheEventsOfALockedGroup() {
        runBlocking {
            component.profileRepositoryProvider.get().createProfile("Anna")
            component.iptvRepositoryProvider.get().savePlaylists(
                listOf(IptvPlaylistEntry("tv", "Home TV", "${iptv.baseUrl}/playlist.m3u", epgUrl = "${iptv.baseUrl}/epg.xml")),
            )
            component.iptvRepositoryProvider.get().setGroupLocked("tv::Sports", true)
        }
        scenario = ActivityScenario.launch(Intent(app, MainActivity::class.java))
        rule.onNodeWithText("Anna").performClick()
        waitForText("TV")
        rule.onNodeWithText("TV").performClick()
        waitForText("Little Owls")
        rule.onNodeWithText("Sports guide").performClick()
        waitForText("No sports events found")
    }

    @Test fun opensAnAddonEventAndPlaysItsStream() {
        openWithAddon()
        // The event's card may start off screen, after the guide's own events: its list is scrolled to it.
        rule.waitUntil(40_000) {
            val lists = rule.onAllNodes(hasScrollToNodeAction())
            lists.fetchSemanticsNodes().indices.any { runCatching { lists[it].performScrollToNode(hasText("City Derby: Reds v Blues")) }.isSuccess }
        }
        rule.onNodeWithText("City Derby: Reds v Blues").performSemanticsAction(SemanticsActions.OnClick)
        // The event's details list its addon source; selecting it asks the addon for the streams.
        waitForText("Stand-in Addon One · City Derby")
        rule.onNodeWithText("Stand-in Addon One · City Derby", substring = true).performClick()
        waitForText("▶ Addon One 1080p")
        rule.onNodeWithText("▶ Addon One 1080p").performClick()
        rule.waitUntil(10_000) { StandIns.addon("addon1.json").requests.any { it.startsWith("GET /media/clip.mp4?id=ev%3Aone-derby&q=1080p") } }
    }

    @Test fun opensAGuideEventAndPlaysTheProviderVodThatListsIt() {
        // An Xtream account: its VOD list has an event entry of the guide's fixture.
        runBlocking {
            component.profileRepositoryProvider.get().createProfile("Anna")
            component.iptvRepositoryProvider.get().savePlaylists(
                listOf(IptvPlaylistEntry("x", "Panel", IptvRepository.xtreamPlaylistUrl(iptv.baseUrl, iptv.username, iptv.password))),
            )
        }
        scenario = ActivityScenario.launch(Intent(app, MainActivity::class.java))
        rule.onNodeWithText("Anna").performClick()
        waitForText("TV")
        rule.onNodeWithText("TV").performClick()
        waitForText("Pitchside")
        openSportsGuide()
        rule.onAllNodesWithText("Harbour Cup · Pitchside", substring = true)[0].performSemanticsAction(SemanticsActions.OnClick)
        // Opening the event resolves its streams: the provider's event VOD is one.
        waitForText("EVENT | Cup Final: Rovers v United")
        rule.onNodeWithText("EVENT | Cup Final: Rovers v United", substring = true).performClick()
        rule.waitUntil(10_000) { iptv.requests.any { it == "GET /movie/${iptv.username}/${iptv.password}/504.ts" } }
    }

    companion object {
        private lateinit var iptv: IptvStandInServer
        private lateinit var sportsData: SportsDbServer

        @BeforeClass @JvmStatic fun startServers() {
            iptv = IptvStandInServer().start()
            sportsData = SportsDbServer().apply { start() }
            System.setProperty("zenvaria.sportsdata.url", sportsData.baseUrl())
        }

        @AfterClass @JvmStatic fun stopServers() {
            iptv.stop()
            sportsData.close()
            System.clearProperty("zenvaria.sportsdata.url")
        }
    }
}
