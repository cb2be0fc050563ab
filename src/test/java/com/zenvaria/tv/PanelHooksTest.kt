/*
 * Checks the hooks that tie panel sign-in to profiles and playlists. A login marked as pending is
 * saved as one playlist on the next profile activation and then cleared. Once a panel session is
 * stored, playlist addresses come back empty while display names are kept. waitFor polls shared
 * repository state while running main-looper work.
 */
package com.zenvaria.tv

import android.os.Looper
import com.zenvaria.tv.data.repository.IptvPlaylistEntry
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PanelHooksTest {
    private fun signInScreen(): PanelLoginActivity =
        Robolectric.buildActivity(PanelLoginActivity::class.java).setup().get()

    /**
     * Polls for up to ten seconds, running posted main-thread work between checks; check throws
     * IllegalStateException on timeout.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test fun deferredPanelPlaylistIsSavedOnTheNextProfileActivation() {
        val activity = signInScreen()
        val iptv = ((activity.application as Hilt_ZenvariaApplication).generatedComponent()
            as DaggerZenvariaApplication_HiltComponents_SingletonC.SingletonCImpl).iptvRepositoryProvider.get()
        // What completeLogin does while no real profile is active.
        activity.markPendingPlaylist("http://127.0.0.1:9", "alice", "secret", "Living room")
        assertTrue(iptv.config.value.playlists.isEmpty())

        PanelLoginActivity.onProfileActivated(activity, "profile-2")
        // Also waits for the save to finish, so the pending login is cleared before the next
        // activation.
        waitFor { iptv.config.value.playlists.isNotEmpty() && !PanelLoginActivity.pendingSaving }
        val saved = iptv.config.value.playlists.single().m3uUrl
        // The saved address holds the panel address first, the user name within it and the
        // password at its end.
        assertTrue(saved, saved.startsWith("http://127.0.0.1:9") && "alice" in saved && saved.endsWith("secret"))

        // Saved once: the pending login is cleared, so the next activation saves nothing.
        runBlocking { iptv.savePlaylists(emptyList()) }
        PanelLoginActivity.onProfileActivated(activity, "profile-3")
        // A second activation has nothing to await, so a short pause lets any save it might start
        // show up.
        Thread.sleep(200)
        assertTrue(iptv.config.value.playlists.isEmpty())
    }

    @Test fun panelPlaylistsHideTheirDetails() {
        val own = IptvPlaylistEntry("own-list", "My list", "http://127.0.0.1:1/list.m3u")
        assertEquals(own.m3uUrl, PanelHooks.hideSensitiveForPanel(own, own.m3uUrl))
        assertEquals("My list", PanelHooks.getPlaylistDisplayName(own))

        // A stored panel session makes every playlist a panel one.
        signInScreen().savePanelSession("http://127.0.0.1:9", "alice", "secret", "Living room")
        assertTrue(PanelHooks.isPanelManagedSession())
        // With a panel session stored, even a playlist added by hand has its address hidden as an
        // empty string.
        assertEquals("", PanelHooks.hideSensitiveForPanel(own, own.m3uUrl))
        assertEquals("My list", PanelHooks.getPlaylistDisplayName(own))
    }
}
