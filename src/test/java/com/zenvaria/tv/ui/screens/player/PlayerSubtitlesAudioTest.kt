package com.zenvaria.tv.ui.screens.player

import android.os.Looper
import android.view.InputDevice
import android.view.KeyCharacterMap
import android.view.KeyEvent
import androidx.activity.ComponentActivity
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import com.zenvaria.tv.DaggerZenvariaApplication_HiltComponents_SingletonC.SingletonCImpl
import com.zenvaria.tv.StandIns
import com.zenvaria.tv.ZenvariaApplication
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.navigation.AppViewModelFactory
import com.zenvaria.tv.ui.screens.player.engine.PlayerEngine
import com.zenvaria.tv.ui.screens.player.engine.exoplayer.AiSubtitleRenderersFactory
import com.zenvaria.tv.util.getSettingsDataStore
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The player's subtitles and audio as the player screen offers them, against the addon stand-ins. */
@RunWith(RobolectricTestRunner::class)
class PlayerSubtitlesAudioTest : PlayerTestBase() {
    /** The TV panels take keys once focus is back on the player, 100 ms into the composition's clock. */
    private fun waitForKeyFocus() = waitPlaying {
        rule.mainClock.advanceTimeBy(50)
        rule.onAllNodes(isFocused()).fetchSemanticsNodes().isNotEmpty()
    }

    /** On a TV, the movie (the addons' best stream), paused as soon as it plays. */
    private fun openPausedOnTv(): PlayerViewModel {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
        val vm = viewModel()
        rule.setContent {
            PlayerScreen(
                PlayerScreenArgs(
                    MediaType.MOVIE, 102, null, null, null, null, null, null, "tt9000102", null,
                    null, null, null, null, false, {}, { _, _, _, _ -> }
                ),
                vm
            )
        }
        waitForKeyFocus()
        // The loading screen (with the title) goes when playback starts, early in the 3 s clip.
        waitPlaying { vm.uiState.value.title.isNotEmpty() && vm.uiState.value.selectedStreamUrl != null && !shows("Iron Orbit") }
        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
        waitPlaying { showsIcon("Play") }
        return vm
    }

    /**
     * The profile's audio delay (as the player's ViewModel loads it) is applied to playback by the
     * renderers the player screen builds: the picture's clock runs that much ahead of the sound.
     * Playing a 3 s tone, the clock stands at the delay plus where the sound is, which the stand-in
     * audio output puts at the start (or at once at the end, as it takes all the tone at once).
     */
    @Test fun theProfilesAudioDelayHoldsTheSoundBackFromThePicture() {
        val key = component.profileManagerProvider.get().profileLongKey("audio_delay_ms")
        runBlocking { app.getSettingsDataStore().edit { it[key] = 1500L } }
        val vm = viewModel()
        vm.loadMedia(MediaType.MOVIE, 102, null, null, "tt9000102", tone(), null, null, null, null, false)
        waitClock { vm.uiState.value.audioDelayMs == 1500L }
        val renderers = AiSubtitleRenderersFactory(app)
        val engine = PlayerEngine(app, renderers)
        renderers.audioDelayMs.set(vm.uiState.value.audioDelayMs)
        try {
            engine.setStream(tone(), null, 0L)
            waitClock { engine.player.isPlaying }
            val sound = engine.player.currentPosition - 1500L
            assertTrue("$sound", sound in 0L..500L || sound == 3000L)
        } finally {
            engine.release()
        }
    }

    /** As [waitPlaying], without a screen; the device's clock moves slower than real time. */
    private fun waitClock(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(20)
        }
    }

    private fun tone() = StandIns.addon("addon1.json").manifestUrl.replace("manifest.json", "media/tone.wav")

    /**
     * On a TV the subtitle settings keep their limits (delay ±10 s, size 50–300 %, position
     * 0–50), the stream's subtitles from both addons are picked and turned off in the menu, and its
     * audio track is picked.
     */
    @Config(qualifiers = "w960dp-h540dp-land-television")
    @Test fun onATvTheSubtitlesAreSetWithinTheirLimitsPickedAndTurnedOffAndTheAudioTrackIsPicked() {
        val vm = openPausedOnTv()
        rule.onNodeWithContentDescription("Subtitle settings").performClick()
        waitPlaying { shows("+0.0 s") && shows("100%") }
        waitForKeyFocus()
        key(KeyEvent.KEYCODE_DPAD_RIGHT, 101)
        assertTrue(texts().toString(), shows("+10.0 s"))
        key(KeyEvent.KEYCODE_DPAD_LEFT, 201)
        assertTrue(shows("-10.0 s"))
        key(KeyEvent.KEYCODE_DPAD_DOWN)
        key(KeyEvent.KEYCODE_DPAD_RIGHT, 21)
        assertTrue(shows("300%"))
        key(KeyEvent.KEYCODE_DPAD_LEFT, 26)
        assertTrue(shows("50%"))
        key(KeyEvent.KEYCODE_DPAD_DOWN)
        key(KeyEvent.KEYCODE_DPAD_RIGHT, 51)
        assertTrue(shows("50"))
        key(KeyEvent.KEYCODE_DPAD_LEFT, 51)
        assertTrue(shows("0"))
        key(KeyEvent.KEYCODE_BACK)
        waitPlaying { !shows("Subtitle settings") }

        waitPlaying { vm.uiState.value.subtitles.isNotEmpty() }
        assertEquals(setOf("eng", "ger", "spa"), vm.uiState.value.subtitles.map { it.lang }.toSet())
        rule.onNodeWithContentDescription("Subtitles / Audio").performClick()
        waitPlaying { shows("✓ Off") }
        waitForKeyFocus()
        key(KeyEvent.KEYCODE_DPAD_DOWN)
        key(KeyEvent.KEYCODE_DPAD_CENTER)
        val first = vm.uiState.value.subtitles.first()
        waitPlaying { vm.uiState.value.selectedSubtitle?.id == first.id && shows("✓ " + (first.label ?: first.lang)) }
        assertTrue(vm.uiState.value.selectedSubtitle!!.url.startsWith("file:"))
        rule.onAllNodesWithText("Off")[0].performClick()
        waitPlaying { vm.uiState.value.selectedSubtitle == null && shows("✓ Off") }

        // The audio tab lists the clip's one track (which the stand-in device cannot decode, so
        // none plays); picking it marks it.
        rule.onNodeWithText("Audio").performClick()
        waitPlaying { shows("und") }
        rule.onNodeWithText("und").performClick()
        waitPlaying { shows("✓ und") }
    }

}
