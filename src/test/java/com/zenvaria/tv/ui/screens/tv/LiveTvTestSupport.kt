package com.zenvaria.tv.ui.screens.tv

import android.content.Intent
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.zenvaria.tv.DaggerZenvariaApplication_HiltComponents_SingletonC.SingletonCImpl
import com.zenvaria.tv.MainActivity
import com.zenvaria.tv.ZenvariaApplication
import com.zenvaria.tv.data.repository.IptvPlaylistEntry
import kotlinx.coroutines.runBlocking
import stubs.iptv.IptvStandInServer

/** Picks profile Anna (with [server]'s playlist and guide saved when [withPlaylist]) and opens Live TV from the bottom bar. */
internal fun ComposeTestRule.openLiveTv(server: IptvStandInServer, withPlaylist: Boolean = true): ActivityScenario<MainActivity> {
    val app = ApplicationProvider.getApplicationContext<ZenvariaApplication>()
    val component = app.generatedComponent() as SingletonCImpl
    // Blocks until the profile and playlist are stored, so the activity launched next reads them.
    runBlocking {
        component.profileRepositoryProvider.get().createProfile("Anna")
        if (withPlaylist) {
            component.iptvRepositoryProvider.get().savePlaylists(
                listOf(IptvPlaylistEntry("tv", "Home TV", "${server.baseUrl}/playlist.m3u", epgUrl = "${server.baseUrl}/epg.xml")),
            )
        }
    }
    val scenario = ActivityScenario.launch<MainActivity>(Intent(app, MainActivity::class.java))
    // Profile selection has to come first; the bottom bar is only reached after it.
    onNodeWithText("Anna").performClick()
    // More than one node can read "TV", so the first one is taken.
    onAllNodesWithText("TV")[0].performClick()
    // Returned so callers can close it, or use it to reach the activity.
    return scenario
}
