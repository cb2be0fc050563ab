/*
 * Checks that, after signing in to Discord's rich presence, showing PlayerScreen publishes an
 * activity naming the playing title, and that taking the player out of the composition clears it.
 * The test logs in through DiscordRpcManager and composes PlayerScreen behind a snapshot-state
 * flag. It reads the activities recorded by the object that StandIns.discord() returns, and
 * waitPlaying comes from PlayerTestBase.
 */
package com.zenvaria.tv.ui.screens.details

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.test.core.app.ApplicationProvider
import com.zenvaria.tv.StandIns
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.ui.screens.details.discord.DiscordRpcManager
import com.zenvaria.tv.ui.screens.player.PlayerScreen
import com.zenvaria.tv.ui.screens.player.PlayerScreenArgs
import com.zenvaria.tv.ui.screens.player.PlayerTestBase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DiscordRpcManagerTest : PlayerTestBase() {
    /**
     * This polls every 20 ms for up to 5 s, then asserts, so a timeout fails the test here.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5_000
        while (!condition() && System.currentTimeMillis() < end) Thread.sleep(20)
        assertTrue(condition())
    }

    @Test fun signsInShowsThePlayingTitleAndThePlayerLeavingClearsIt() {
        val discord = StandIns.discord()
        assertTrue(DiscordRpcManager.isSupported)
        DiscordRpcManager.login(ApplicationProvider.getApplicationContext())
        waitFor { DiscordRpcManager.isLoggedInFlow.value }

        // Because this is snapshot state, setting it to false recomposes without PlayerScreen,
        // which disposes the player.
        var playing by mutableStateOf(true)
        val vm = viewModel()
        rule.setContent {
            if (playing) PlayerScreen(
                PlayerScreenArgs(
                    MediaType.MOVIE, 102, null, null, null, null, null, null, "tt9000102", null,
                    null, null, null, null, false, {}, { _, _, _, _ -> }
                ),
                vm
            )
        }
        waitPlaying { discord.activities().isNotEmpty() }
        // The first activity's "details" field carries the title of movie 102.
        assertEquals("Iron Orbit", discord.activities()[0].get("details").asString)

        playing = false
        waitPlaying { discord.activities().isEmpty() }
        DiscordRpcManager.logout()
        assertTrue(!DiscordRpcManager.isLoggedInFlow.value)
    }
}
