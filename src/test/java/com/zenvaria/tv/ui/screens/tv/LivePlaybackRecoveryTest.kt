package com.zenvaria.tv.ui.screens.tv

import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.iptv.IptvStandInServer
import java.io.File
import java.nio.file.Files
import java.time.Duration

/**
 * A channel whose stream is not a stream: the player tries it again as HLS, retries three times,
 * then shows the diagnostic.
 */
@RunWith(RobolectricTestRunner::class)
class LivePlaybackRecoveryTest {
    @get:Rule val rule = createEmptyComposeRule()

    @Test fun aFailingStreamIsRetriedThenShowsTheDiagnostic() {
        rule.openLiveTv(server)
        rule.waitUntil(15_000) { rule.onAllNodesWithText("Pitchside").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Pitchside").performClick()

        // (the player's clock moves only as the main looper is let run on)
        rule.waitUntil(20_000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            rule.onAllNodesWithText("Playback failed").fetchSemanticsNodes().isNotEmpty()
        }
        rule.onNodeWithText("malformed stream", substring = true).assertExists()
        // The first request, once more as HLS, then three counted retries.
        assertEquals(5, server.requests.count { it.startsWith("GET /stream/201") })
    }

    companion object {
        private lateinit var server: IptvStandInServer

        @BeforeClass @JvmStatic fun startServer() {
            val dir = Files.createTempDirectory("iptv").toFile()
            File("stubs/iptv/provider.json").copyTo(File(dir, "provider.json"))
            File(dir, "clip.ts").writeText("not a stream\n".repeat(64))
            server = IptvStandInServer(dir).start()
        }
        @AfterClass @JvmStatic fun stopServer() { server.stop() }
    }
}
