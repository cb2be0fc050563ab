package com.zenvaria.tv.ui.screens.tv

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
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.iptv.IptvStandInServer

/** The full-screen keys on a TV (LiveTvScreenKeyHandler): Down zaps, Right goes back a channel, Back leaves. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television")
class LiveTvFullscreenKeysTest {
    @get:Rule val rule = createEmptyComposeRule()

    /**
     * Passes once any recorded request line starts with the stream path for this id, polling for
     * up to ten seconds.
     */
    private fun waitForStream(id: String) =
        rule.waitUntil(10_000) { server.requests.any { it.startsWith("GET /stream/$id") } }

    @OptIn(ExperimentalTestApi::class)
    @Test fun zapsTunesThePreviousChannelAndLeaves() {
        rule.openLiveTv(server)
        rule.waitUntil(15_000) { rule.onAllNodesWithText("Pitchside").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Pitchside").performClick()
        // The first click tunes Pitchside, whose stream is 201.
        waitForStream("201")
        // A second click on the channel that is already playing opens full screen.
        rule.onNodeWithText("Pitchside").performClick()
        // Full screen is recognised by the Home text leaving the semantics tree.
        rule.waitUntil(5_000) { rule.onAllNodesWithText("Home").fetchSemanticsNodes().isEmpty() }

        // Down is channel down: the channel before Pitchside in the list.
        server.requests.clear()
        // The request log was cleared just before this, so only a request made after this key
        // press can satisfy the wait for 102.
        rule.onNode(isFocused()).performKeyInput { pressKey(Key.DirectionDown) }
        waitForStream("102")
        // Right goes back to the channel played before.
        server.requests.clear()
        // Stream 201 was requested before the clear, so passing this wait needs a fresh tune of
        // the previous channel.
        rule.onNode(isFocused()).performKeyInput { pressKey(Key.DirectionRight) }
        waitForStream("201")
        // Back leaves full screen.
        rule.onNode(isFocused()).performKeyInput { pressKey(Key.Back) }
        // ... with the remote's focus in the guide again.
        rule.waitUntil(5_000) { rule.onAllNodes(isFocused() and hasText("Harbour News")).fetchSemanticsNodes().isNotEmpty() }
    }

    companion object {
        private lateinit var server: IptvStandInServer

        /**
         * Uses the default constructor, unlike the tests that seed their own provider directory.
         */
        @BeforeClass @JvmStatic fun startServer() { server = IptvStandInServer().start() }
        @AfterClass @JvmStatic fun stopServer() { server.stop() }
    }
}
