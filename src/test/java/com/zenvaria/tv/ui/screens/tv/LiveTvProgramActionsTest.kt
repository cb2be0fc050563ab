package com.zenvaria.tv.ui.screens.tv

import androidx.compose.ui.test.click
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.zenvaria.tv.DaggerZenvariaApplication_HiltComponents_SingletonC.SingletonCImpl
import com.zenvaria.tv.MainActivity
import com.zenvaria.tv.ZenvariaApplication
import com.zenvaria.tv.data.repository.IptvPlaylistEntry
import com.zenvaria.tv.data.repository.IptvRepository
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.iptv.IptvStandInServer

/** A programme of the guide selected: one that is over plays from the provider's archive (Xtream timeshift). */
@RunWith(RobolectricTestRunner::class)
class LiveTvProgramActionsTest {
    /**
     * The rule launches no activity of its own; it drives whichever activity `openLiveTv` launches
     * through the scenario kept below.
     */
    @get:Rule val rule = createEmptyComposeRule()

    /**
     * The cast reaches the generated Hilt singleton component, whose providers hand the test the
     * same repositories the app uses.
     */
    private val component get() = ApplicationProvider.getApplicationContext<ZenvariaApplication>().generatedComponent() as SingletonCImpl
    /**
     * Null until `openLiveTv` returns, so `close` has nothing to close if the test fails before
     * launch.
     */
    private var scenario: ActivityScenario<MainActivity>? = null

    @After fun close() { scenario?.close() }

    /**
     * A TV-sized landscape screen, so the guide has enough width for programme cells.
     */
    @Config(qualifiers = "w960dp-h540dp-land-television")
    @Test fun aPastProgrammePlaysAsCatchup() {
        // The Xtream playlist is stored before launch and `withPlaylist = false` is passed below,
        // so the helper adds no M3U playlist and this account is the only source.
        runBlocking {
            component.iptvRepositoryProvider.get().savePlaylists(
                listOf(IptvPlaylistEntry("x", "Provider", IptvRepository.xtreamPlaylistUrl(server.baseUrl, server.username, server.password))),
            )
        }
        // The guide opens half an hour back: its first cell of Harbour News (two days of archive) is over.
        val halfHour = 30 * 60_000L
        // Floors now to its half-hour slot and steps back one slot. For example, at 10:47 the
        // floor is 10:30 and `start` is 10:00, so that programme has already ended.
        val start = System.currentTimeMillis() / halfHour * halfHour - halfHour
        // Takes the slot number (start divided by 30 minutes) mod 3 to pick the expected title;
        // for example, slot number 5 gives index 2, "Market Watch".
        val title = listOf("Morning Briefing", "World Desk", "Market Watch")[((start / halfHour) % 3).toInt()]
        scenario = rule.openLiveTv(server, withPlaylist = false)
        // Waits for the guide to render that title before clicking, because the channels and guide
        // load in the background.
        rule.waitUntil(15_000) { rule.onAllNodesWithText(title).fetchSemanticsNodes().isNotEmpty() }
        // Several cells can carry the same title, so the first one is clicked.
        rule.onAllNodesWithText(title)[0].performTouchInput { click() }

        // Formats in UTC with this pattern, so a 10:00 UTC start appears as the time part "10-00"
        // in the expected path.
        val utc = SimpleDateFormat("yyyy-MM-dd:HH-mm", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
        val archived = "GET /timeshift/${server.username}/${server.password}/30/${utc.format(Date(start))}/101.ts"
        // A live-stream request would not match; only the archive path for that slot passes.
        rule.waitUntil(10_000) { server.requests.contains(archived) }
        // It plays full screen: the bottom bar is gone.
        rule.waitUntil(5_000) { rule.onAllNodesWithText("Home").fetchSemanticsNodes().isEmpty() }
    }

    companion object {
        lateinit var server: IptvStandInServer

        @JvmStatic @BeforeClass fun start() { server = IptvStandInServer().start() }

        @JvmStatic @AfterClass fun stop() { server.stop() }
    }
}
