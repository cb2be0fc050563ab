/*
 * Gives player test classes a per-test setup and helpers that drive composed UI under Robolectric.
 * Before each test, setUp switches to a new profile id and then installs two addons from their
 * manifest URLs, blocking until both installs return, so a ViewModel made afterwards by
 * viewModel() starts with that profile and those addons. Tests then show content through
 * setDeviceContent, press keys through key, and poll the semantics tree with waitPlaying, texts,
 * shows and showsIcon.
 */
package com.zenvaria.tv.ui.screens.player

import android.os.Looper
import android.view.InputDevice
import android.view.KeyCharacterMap
import android.view.KeyEvent
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ApplicationProvider
import com.zenvaria.tv.DaggerZenvariaApplication_HiltComponents_SingletonC.SingletonCImpl
import com.zenvaria.tv.StandIns
import com.zenvaria.tv.ZenvariaApplication
import com.zenvaria.tv.navigation.AppViewModelFactory
import com.zenvaria.tv.util.LocalDeviceType
import com.zenvaria.tv.util.deviceTypeOf
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.robolectric.Shadows.shadowOf

/** What the player tests share: a fresh profile with both addon stand-ins installed, the ViewModel as the app builds it, waits and remote keys. */
abstract class PlayerTestBase {
    /**
     * One rule per test instance, hosting a plain ComponentActivity; key() dispatches into this
     * activity's window, and every query helper reads this rule's semantics tree.
     */
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()

    protected val app get() = ApplicationProvider.getApplicationContext<ZenvariaApplication>()
    /**
     * Re-read on every access and cast to the generated SingletonCImpl, so setUp and viewModel()
     * can reach its providers directly.
     */
    protected val component get() = app.generatedComponent() as SingletonCImpl

    @Before fun setUp() {
        StandIns.tmdb()
        // The nanoTime suffix gives each test its own profile id, even when tests run in one JVM.
        component.profileManagerProvider.get().setCurrentProfileId("player-${System.nanoTime()}")
        val streams = component.streamRepositoryProvider.get()
        // runBlocking holds setUp until both installs have returned, addon1 first and then addon2.
        runBlocking {
            streams.installAddonFromUrl(StandIns.addon("addon1.json").manifestUrl)
            streams.installAddonFromUrl(StandIns.addon("addon2.json").manifestUrl)
        }
    }

    /**
     * Each call makes a new PlayerViewModel; nothing here keeps or reuses it.
     */
    protected fun viewModel() = AppViewModelFactory(component).create(PlayerViewModel::class.java)

    /** Shows [content] with the device type that MainActivity provides, from the configuration. */
    protected fun setDeviceContent(content: @Composable () -> Unit) = rule.setContent {
        // deviceTypeOf reads the emulated configuration, so the Robolectric qualifiers decide
        // which LocalDeviceType everything in content sees.
        CompositionLocalProvider(LocalDeviceType provides deviceTypeOf(LocalConfiguration.current), content = content)
    }

    /** Waits with the clock of the emulated device running, as playback needs it. */
    protected fun waitPlaying(timeoutMs: Long = 60_000, condition: () -> Boolean) {
        // The deadline is wall-clock time, so the 60 s default counts real time, not the emulated
        // clock that idleFor advances.
        val end = System.currentTimeMillis() + timeoutMs
        // The condition is checked first, so one that already holds returns without moving the
        // clock.
        while (!condition()) {
            assertTrue("timed out; showing " + texts(), System.currentTimeMillis() < end)
            // Each round moves the main looper's clock 100 ms ahead, lets compose settle, and
            // sleeps 20 ms of real time for work on other threads.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            rule.waitForIdle()
            Thread.sleep(20)
        }
    }

    /**
     * mapNotNull drops nodes without a Text property, and joinToString merges a node's several
     * text parts into one entry; waitPlaying puts this list in its timeout message.
     */
    protected fun texts() = rule.onAllNodes(hasText("", substring = true)).fetchSemanticsNodes()
        .mapNotNull { it.config.getOrNull(SemanticsProperties.Text)?.joinToString() }

    /**
     * True as soon as one matching node exists; it does not wait, so callers wrap it in
     * waitPlaying.
     */
    protected fun shows(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    protected fun showsIcon(description: String) =
        rule.onAllNodesWithContentDescription(description).fetchSemanticsNodes().isNotEmpty()

    /** A remote's key press (down and up) as the window gets it. */
    protected fun key(code: Int, times: Int = 1) = repeat(times) {
        val now = android.os.SystemClock.uptimeMillis()
        for (action in intArrayOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) {
            // Down and up share one timestamp, as a quick tap; the keyboard-or-dpad source lets
            // handlers that check for a dpad accept the event.
            val event = KeyEvent(now, now, action, code, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0, 0,
                InputDevice.SOURCE_KEYBOARD or InputDevice.SOURCE_DPAD)
            // Dispatched on the UI thread through the view root, so the event enters the window's
            // key pipeline as hardware input would; waitForIdle after each action lets the up
            // event meet the state that down produced.
            rule.runOnUiThread { rule.activity.window.decorView.viewRootImpl.dispatchInputEvent(event) }
            rule.waitForIdle()
        }
    }
}
