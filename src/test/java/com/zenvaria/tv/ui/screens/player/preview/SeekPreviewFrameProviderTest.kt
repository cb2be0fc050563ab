/*
 * Tests SeekPreviewFrameProvider against Robolectric's shadow media retriever: a test registers a
 * decoded frame for the clip URL, or none, sets the source, requests a position and polls the
 * provider's frame and state flows. tearDown closes the provider after each test.
 */
package com.zenvaria.tv.ui.screens.player.preview

import android.graphics.Bitmap
import androidx.test.core.app.ApplicationProvider
import com.zenvaria.tv.StandIns
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaMetadataRetriever

@RunWith(RobolectricTestRunner::class)
class SeekPreviewFrameProviderTest {
    private val context = ApplicationProvider.getApplicationContext<android.app.Application>()
    private val provider = SeekPreviewFrameProvider(context)
    private val clip = StandIns.addon().manifestUrl.replace("manifest.json", "media/clip.mp4")

    @After fun tearDown() = provider.close()

    /**
     * Polls on wall-clock time only and never idles the main looper.
     */
    private fun waitFor(timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    @Test fun browsingTheSeekBarDecodesAScaledFrameAndCachesIt() {
        // The stream's frame at 12 s, as the platform's retriever decodes it (1280 wide).
        ShadowMediaMetadataRetriever.addFrame(clip, emptyMap(), 12_000_000L, Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888))
        provider.setSource(SeekPreviewSource(clip))
        provider.requestFrame(12_400L)
        waitFor { provider.frame.value != null }
        val frame = provider.frame.value!!
        // The target keeps the requested 12 400 ms, while the actual position is the frame's 12
        // 000 000 µs, that is 12 000 ms.
        assertEquals(12_400L, frame.targetPositionMs)
        assertEquals(12_000L, frame.actualPositionMs)
        // 1280×720 comes back as 320×180, a quarter on each side, keeping 16:9.
        assertEquals(320, frame.bitmap.width)
        assertEquals(180, frame.bitmap.height)
        // Written to the disk cache as a whole .jpg.
        val dir = File(context.cacheDir, "seek_previews")
        waitFor { dir.listFiles().orEmpty().any { it.extension == "jpg" } }
        // The same second again comes from the cache at once.
        provider.requestFrame(12_900L)
        // Read without waiting: 12 900 ms falls in the same second as 12 400 ms, so the new target
        // must already be set when requestFrame returns.
        assertEquals(12_900L, provider.frame.value!!.targetPositionMs)
        provider.close()
        // Closing the provider removes the .jpg files from the cache directory.
        waitFor { dir.listFiles().orEmpty().isEmpty() }
    }

    @Test fun aPositionWithoutAFrameMakesThePreviewUnavailableUntilTheCooldownEnds() {
        provider.setSource(SeekPreviewSource(clip))
        // No frame is registered for 40 s, so decoding finds nothing there.
        provider.requestFrame(40_000L)
        waitFor { provider.state.value == SeekPreviewState.UNAVAILABLE }
        assertNull(provider.frame.value)
        assertTrue(provider.active!!.unavailable)
        // After the first failure the source rests 5 s, then previews again.
        waitFor(8_000) { provider.state.value == SeekPreviewState.IDLE }
        // After the cooldown the same source stays active and is no longer marked unavailable.
        assertNotNull(provider.active)
        assertEquals(false, provider.active!!.unavailable)
    }
}
