/*
 * Drives `TvScreenKeyHandler` directly, without any UI, by feeding it Android key events. Every
 * piece of state the handler reads or changes is a plain Compose state object owned by the test:
 * focus zone, fullscreen flag, playing and selected channel ids, and channel and group indices.
 * The test reads these back after each press. The steps run in order, each one starting from the
 * state the previous press left: sidebar to groups to guide, select twice, zap, then Back until
 * the handler calls its back callback.
 */
package com.zenvaria.tv.ui.screens.tv

import android.view.KeyEvent as AndroidKeyEvent
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.input.key.KeyEvent
import androidx.test.core.app.ApplicationProvider
import com.zenvaria.tv.DaggerZenvariaApplication_HiltComponents_SingletonC.SingletonCImpl
import com.zenvaria.tv.ZenvariaApplication
import com.zenvaria.tv.data.model.IptvChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The classic TV guide's remote: three focus zones, and fullscreen on the playing channel. */
@RunWith(RobolectricTestRunner::class)
class TvScreenKeyHandlerTest {
    private val app get() = ApplicationProvider.getApplicationContext<ZenvariaApplication>()

    @Test fun movesThroughTheZonesAndTogglesFullscreen() {
        // Three channels with ids c1 to c3; their list positions 0 to 2 are also mapped by id in
        // the handler arguments.
        val channels = (1..3).map { IptvChannel("c$it", "Channel $it", "http://127.0.0.1/$it") }
        // Focus starts in the sidebar, and the first Down is expected to move it into the group
        // list.
        val zone = mutableStateOf(TvFocusZone.SIDEBAR)
        val fullScreen = mutableStateOf(false)
        val playing = mutableStateOf<String?>(null)
        // c2 is preselected, so entering the guide should land on its index, 1.
        val selected = mutableStateOf<String?>("c2")
        val channelIndex = mutableIntStateOf(0)
        val groupIndex = mutableIntStateOf(0)
        // Counts calls of the back callback; only the final Back should reach it.
        var backs = 0
        val component = app.generatedComponent() as SingletonCImpl
        val viewModel = TvViewModel(component.iptvRepositoryProvider.get(), component.sportsMetadataRepositoryProvider.get())
        // The arguments are positional; the lambda that increments `backs` is the only callback
        // the test observes.
        val handler = TvScreenKeyHandler(
            channels, listOf("News", "Sports"), 0, 1, hasProfile = false,
            {}, {}, {}, {}, {}, { backs++ }, {}, 6,
            mutableStateOf(false), fullScreen, mutableStateOf(false), mutableStateOf(0L), playing,
            channels.withIndex().associate { it.value.id to it.index }, channelIndex, selected,
            mutableStateOf(null), zone, viewModel, mutableIntStateOf(0), groupIndex,
        )
        // Sends a down then an up event for each key, as a remote would.
        fun press(code: Int) {
            handler(KeyEvent(AndroidKeyEvent(AndroidKeyEvent.ACTION_DOWN, code)))
            handler(KeyEvent(AndroidKeyEvent(AndroidKeyEvent.ACTION_UP, code)))
        }

        press(AndroidKeyEvent.KEYCODE_DPAD_DOWN)
        assertEquals(TvFocusZone.GROUPS, zone.value)
        press(AndroidKeyEvent.KEYCODE_DPAD_DOWN)
        // Down inside the groups moves the group index from 0 to 1.
        assertEquals(1, groupIndex.intValue)
        // Right enters the guide at the selected channel.
        press(AndroidKeyEvent.KEYCODE_DPAD_RIGHT)
        assertEquals(TvFocusZone.GUIDE, zone.value)
        // The channel index is taken from the selected id c2 through the id-to-index map, giving
        // 1.
        assertEquals(1, channelIndex.intValue)

        // The first select plays the channel, the second opens it full screen; Up zaps on.
        press(AndroidKeyEvent.KEYCODE_DPAD_CENTER)
        assertEquals("c2", playing.value)
        assertFalse(fullScreen.value)
        press(AndroidKeyEvent.KEYCODE_DPAD_CENTER)
        assertTrue(fullScreen.value)
        press(AndroidKeyEvent.KEYCODE_DPAD_UP)
        // Up while full screen plays the next channel, from c2 at index 1 to c3 at index 2.
        assertEquals("c3", playing.value)
        // Back hides the overlay the zap showed, then leaves fullscreen, then steps back a zone at a time.
        press(AndroidKeyEvent.KEYCODE_BACK)
        press(AndroidKeyEvent.KEYCODE_BACK)
        assertFalse(fullScreen.value)
        // Third Back: with fullscreen already off, it moves focus back from the guide to the
        // groups.
        press(AndroidKeyEvent.KEYCODE_BACK)
        assertEquals(TvFocusZone.GROUPS, zone.value)
        press(AndroidKeyEvent.KEYCODE_BACK)
        press(AndroidKeyEvent.KEYCODE_BACK)
        // The last two presses leave the groups and then call the back callback exactly once.
        assertEquals(1, backs)
    }
}
