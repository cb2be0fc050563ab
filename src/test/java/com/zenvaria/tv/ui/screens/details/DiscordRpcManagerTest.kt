package com.zenvaria.tv.ui.screens.details

import androidx.test.core.app.ApplicationProvider
import com.zenvaria.tv.StandIns
import com.zenvaria.tv.ui.screens.details.discord.DiscordRpcManager
import com.zenvaria.tv.ui.screens.player.DisconnectRpc
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DiscordRpcManagerTest {
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5_000
        while (!condition() && System.currentTimeMillis() < end) Thread.sleep(20)
        assertTrue(condition())
    }

    @Test fun signsInShowsTheTitleAndThePlayerLeavingClearsIt() {
        val discord = StandIns.discord()
        assertTrue(DiscordRpcManager.isSupported)
        DiscordRpcManager.login(ApplicationProvider.getApplicationContext())
        waitFor { DiscordRpcManager.isLoggedInFlow.value }

        DiscordRpcManager.updatePresence("Stand-in Movie", "S1 E2")
        waitFor { discord.activities().isNotEmpty() }
        assertEquals("Stand-in Movie", discord.activities()[0].get("details").asString)

        DisconnectRpc().dispose()
        waitFor { discord.activities().isEmpty() }
        DiscordRpcManager.logout()
        assertTrue(!DiscordRpcManager.isLoggedInFlow.value)
    }
}
