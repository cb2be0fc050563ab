package com.zenvaria.tv.ui.screens.tv

import android.content.Intent
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.zenvaria.tv.DaggerZenvariaApplication_HiltComponents_SingletonC.SingletonCImpl
import com.zenvaria.tv.MainActivity
import com.zenvaria.tv.StandIns
import com.zenvaria.tv.ZenvariaApplication
import com.zenvaria.tv.data.repository.IptvPlaylistEntry
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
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
 * cards; an event plays a channel or an addon stream.
 */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class SportsGuideTest {
    @get:Rule val rule = createEmptyComposeRule()

    private val app get() = ApplicationProvider.getApplicationContext<ZenvariaApplication>()
    private val component get() = app.generatedComponent() as SingletonCImpl

    private fun waitForText(text: String, timeoutMs: Long = 20_000) =
        rule.waitUntil(timeoutMs) { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    private fun pressOnFocused(key: Key) {
        rule.onNode(isFocused()).performKeyInput { pressKey(key) }
        rule.waitForIdle()
    }

    private fun openSportsGuide() {
        rule.onNodeWithText("Sports guide").performClick()
        // Guide events (with the fixture's competition) and addon-only events.
        waitForText("Harbour Cup · Pitchside")
        waitForText("City Derby: Reds v Blues")
    }

    @Test fun findsSportsEventsMovesOverTheCardsAndPlaysAChannelOrAnAddonStream() {
        runBlocking {
            component.profileRepositoryProvider.get().createProfile("Anna")
            component.iptvRepositoryProvider.get().savePlaylists(
                listOf(IptvPlaylistEntry("tv", "Home TV", "${iptv.baseUrl}/playlist.m3u", epgUrl = "${iptv.baseUrl}/epg.xml")),
            )
        }
        ActivityScenario.launch<MainActivity>(Intent(app, MainActivity::class.java))
        rule.onNodeWithText("Anna").performClick()
        // Addons are the profile's: installed once Anna is the current profile.
        runBlocking { component.streamRepositoryProvider.get().installAddonFromUrl(StandIns.addon("addon1.json").manifestUrl) }
        rule.onNodeWithText("TV").performClick()
        waitForText("Pitchside")
        openSportsGuide()

        // The first card takes the focus; Up leaves the cards for the title and Down comes back to
        // the first card; Right and Left move along the row, Down to the next row.
        rule.waitUntil(10_000) { rule.onAllNodes(isFocused() and hasText("Sports guide").not()).fetchSemanticsNodes().isNotEmpty() }
        pressOnFocused(Key.DirectionUp)
        rule.waitUntil(5_000) { rule.onAllNodes(isFocused() and hasText("Sports guide")).fetchSemanticsNodes().isNotEmpty() }
        pressOnFocused(Key.DirectionDown)
        rule.waitUntil(5_000) { rule.onAllNodes(isFocused() and hasText("Sports guide").not()).fetchSemanticsNodes().isNotEmpty() }
        val first = rule.onNode(isFocused()).fetchSemanticsNode().config.toString()
        pressOnFocused(Key.DirectionRight)
        rule.waitUntil(5_000) { rule.onNode(isFocused()).fetchSemanticsNode().config.toString() != first }
        pressOnFocused(Key.DirectionLeft)
        rule.waitUntil(5_000) { rule.onNode(isFocused()).fetchSemanticsNode().config.toString() == first }
        // The next row holds the events to come; along it is the fixture that only its broadcaster's channel may show.
        pressOnFocused(Key.DirectionDown)
        rule.waitUntil(5_000) { rule.onNode(isFocused()).fetchSemanticsNode().config.toString() != first }
        repeat(8) {
            if (rule.onAllNodes(isFocused() and hasText("Northport vs Eastfield", substring = true)).fetchSemanticsNodes().isEmpty()) {
                pressOnFocused(Key.DirectionRight)
            }
        }
        rule.onNode(isFocused() and hasText("Northport vs Eastfield", substring = true)).assertExists()
        pressOnFocused(Key.Enter)
        waitForText("Possible broadcast")
        pressOnFocused(Key.Back)

        // The event on Pitchside opens with its channel; selecting the channel plays it.
        rule.onAllNodesWithText("Harbour Cup · Pitchside", substring = true)[0].performClick()
        waitForText("CHANNELS")
        rule.onNodeWithText("Pitchside").performClick()
        rule.waitUntil(10_000) { iptv.requests.any { it.startsWith("GET /stream/") } }

        // The addon's live event opens with its source; its streams are asked for and one plays.
        openSportsGuide()
        rule.onNodeWithText("City Derby: Reds v Blues").performClick()
        waitForText("ADDON SOURCES")
        rule.onNodeWithText("Stand-in Addon One · City Derby: Reds v Blues").performClick()
        waitForText("▶ Addon One 1080p")
        rule.onNodeWithText("▶ Addon One 1080p").performClick()
        rule.waitUntil(10_000) { StandIns.addon("addon1.json").requests.any { it.startsWith("GET /media/clip.mp4") } }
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
