package com.zenvaria.tv.cast

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.google.android.gms.cast.MediaMetadata
import com.zenvaria.tv.DaggerZenvariaApplication_HiltComponents_SingletonC.SingletonCImpl
import com.zenvaria.tv.Hilt_ZenvariaApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.cast.CastStandIn

/** Casting a title to the Cast stand-in through the app's CastManager. */
@RunWith(RobolectricTestRunner::class)
@Config(
    shadows = [
        CastStandIn.ShadowCastContext::class, CastStandIn.ShadowSessionManager::class, CastStandIn.ShadowSession::class,
        CastStandIn.ShadowCastSession::class, CastStandIn.ShadowRemoteMediaClient::class
    ]
)
class CastManagerTest {
    /**
     * Read from the application context on every access, so it is the component built for the
     * current test's application.
     */
    private val component: SingletonCImpl
        get() = ApplicationProvider.getApplicationContext<Hilt_ZenvariaApplication>().generatedComponent() as SingletonCImpl

    @Before
    fun reset() = CastStandIn.reset()

    @Test
    fun castsATitleOnceASessionStarts() {
        val cast = component.castManagerProvider.get()
        // Idling the main looper lets work posted while the manager was created run before
        // isAvailable is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(cast.isAvailable.value)
        // Nothing is cast before a receiver is picked, and a seek goes nowhere.
        assertFalse(cast.loadMedia("http://127.0.0.1/clip.mp4", "Harbor Lights"))
        cast.seekTo(5_000)
        assertEquals(0L, CastStandIn.positionMs)

        CastStandIn.startSession()
        assertTrue(cast.isCasting.value)
        assertTrue(cast.loadMedia("http://127.0.0.1/clip.mp4", "Harbor Lights", "S1 E2", startPositionMs = 12_000))
        assertEquals("http://127.0.0.1/clip.mp4", CastStandIn.loadedMedia.contentId)
        assertEquals("Harbor Lights", CastStandIn.loadedMedia.metadata!!.getString(MediaMetadata.KEY_TITLE))
        assertEquals(12_000L, CastStandIn.positionMs)
        assertTrue(CastStandIn.playing)

        // A negative target reads back as 0, so positions below zero are clamped.
        cast.seekTo(-40)
        assertEquals(0L, cast.currentPositionMs())
        cast.seekTo(30_000)
        assertEquals(30_000L, cast.currentPositionMs())

        cast.stopCasting()
        assertFalse(cast.isCasting.value)
        assertFalse(CastStandIn.playing)
    }
}
