/*
 * Covers connecting MDBList by API key and Simkl by PIN, then fanning playback scrobbles out to
 * both through RemoteSyncManager. It also covers the rules that choose which provider is read from
 * or written to: TrackingReadMode.resolve and SyncProviderStore. The first test depends on its
 * order: connect, scrobble start, scrobble stop, then switch Simkl's write target off and scrobble
 * again. The second test checks resolve directly, then a store taken from a new component.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.repository.sync.SyncProvider
import com.zenvaria.tv.data.repository.sync.TrackingFeature
import com.zenvaria.tv.data.repository.sync.TrackingReadMode
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MdbListSimklTest {
    private val support = AccountsTestSupport()

    @After
    fun tearDown() = support.close()

    @Test
    fun connectMdbListAndSimklThenScrobble() = runBlocking {
        support.mdbList.addApiKey("good-key", "viewer")
        val component = support.component()
        val mdbList = component.mdbListRepositoryProvider.get()
        // A rejected key comes back as false rather than an exception, and the good key still
        // connects afterwards.
        assertFalse(mdbList.connectWithApiKey("bad-key"))
        assertTrue(mdbList.connectWithApiKey("good-key"))

        val simkl = component.simklAuthManagerProvider.get()
        val pin = simkl.startPin()
        // Polling before approvePin yields false. After approval, the same user code yields true.
        assertFalse(simkl.pollPin(pin.userCode))
        support.simkl.approvePin(pin.userCode, "viewer")
        assertTrue(simkl.pollPin(pin.userCode))

        val remote = component.remoteSyncManagerProvider.get()
        // Progress 42.346 reaches MDBList as 42.35, rounded to two decimals, and Simkl as the
        // unrounded 42.346. Both record it under the key "show:1399:1:3", which is TMDB id, season
        // and episode.
        remote.scrobbleStart(MediaType.TV, 1399, 42.346f, 1, 3)
        assertEquals(42.35f, support.mdbList.scrobbleProgress("show:1399:1:3"))
        assertEquals(42.346f, support.simkl.playingProgress("viewer", "show:1399:1:3"))

        // A movie passes null season and episode. Stopping at 95 percent leaves the title marked
        // watched on both services.
        remote.scrobbleStop(MediaType.MOVIE, 603, 95f, null, null)
        assertTrue(support.mdbList.isWatched("movie:603"))
        assertTrue(support.simkl.isWatched("viewer", "movie:603"))

        // With Simkl's write target switched off only MDBList hears of playback.
        component.syncProviderStoreProvider.get().setWriteTarget(SyncProvider.SIMKL, false)
        // Once the write target is off, MDBList still receives progress 10 for movie 550, while
        // Simkl has no playing entry at all.
        remote.scrobbleStart(MediaType.MOVIE, 550, 10f, null, null)
        assertEquals(10f, support.mdbList.scrobbleProgress("movie:550"))
        assertNull(support.simkl.playingProgress("viewer", "movie:550"))
    }

    @Test
    fun readAndWriteModes() {
        // AUTO prefers Trakt when both are connected, falls back to Simkl, and gives null when
        // neither is connected. An explicit mode never falls back: TRAKT with Trakt disconnected
        // yields null even though Simkl is connected.
        assertEquals(SyncProvider.TRAKT, TrackingReadMode.AUTO.resolve(traktConnected = true, simklConnected = true))
        assertEquals(SyncProvider.SIMKL, TrackingReadMode.AUTO.resolve(traktConnected = false, simklConnected = true))
        assertNull(TrackingReadMode.AUTO.resolve(traktConnected = false, simklConnected = false))
        assertEquals(SyncProvider.SIMKL, TrackingReadMode.SIMKL.resolve(traktConnected = true, simklConnected = true))
        assertNull(TrackingReadMode.TRAKT.resolve(traktConnected = false, simklConnected = true))

        val store = support.component().syncProviderStoreProvider.get()
        // A new store writes to no provider. Connecting Trakt switches writeToTrakt to true, while
        // writeToSimkl stays null, meaning not yet chosen.
        assertFalse(store.shouldWriteTo(SyncProvider.TRAKT))
        store.onProviderConnected(SyncProvider.TRAKT)
        assertEquals(true, store.getTrackingPreferences().writeToTrakt)
        assertNull(store.getTrackingPreferences().writeToSimkl)
        store.setReadMode(TrackingFeature.WATCHLIST, TrackingReadMode.SIMKL)
        // Pinning WATCHLIST to Simkl gives no read source because Simkl is not connected in this
        // store. WATCHED, left unchanged, still reads from Trakt.
        assertNull(store.readSource(TrackingFeature.WATCHLIST))
        assertEquals(SyncProvider.TRAKT, store.readSource(TrackingFeature.WATCHED))
        // An explicit false is a user choice. The onProviderConnected call after it leaves the
        // choice in place rather than turning writes back on.
        store.setWriteTarget(SyncProvider.TRAKT, false)
        assertFalse(store.shouldWriteTo(SyncProvider.TRAKT))
        // A user's choice survives reconnecting.
        store.onProviderConnected(SyncProvider.TRAKT)
        assertFalse(store.shouldWriteTo(SyncProvider.TRAKT))
    }
}
