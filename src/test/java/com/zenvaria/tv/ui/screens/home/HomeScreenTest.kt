package com.zenvaria.tv.ui.screens.home

import android.content.Intent
import android.view.InputDevice
import android.view.KeyCharacterMap
import android.view.KeyEvent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.zenvaria.tv.DaggerZenvariaApplication_HiltComponents_SingletonC.SingletonCImpl
import com.zenvaria.tv.MainActivity
import com.zenvaria.tv.StandIns
import com.zenvaria.tv.ZenvariaApplication
import com.zenvaria.tv.updater.AppUpdate
import com.zenvaria.tv.updater.UpdateStatus
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import com.zenvaria.tv.util.getSettingsDataStore
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The home screen as the app joins it: MainActivity, a picked profile, rows from the TMDB stand-in. */
@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {
    @get:Rule val rule = createEmptyComposeRule()

    private val app get() = ApplicationProvider.getApplicationContext<ZenvariaApplication>()
    private val component get() = app.generatedComponent() as SingletonCImpl
    private lateinit var scenario: ActivityScenario<MainActivity>

    @Before fun standIns() {
        StandIns.tmdb()
    }

    @After fun resetTabAndStyle() {
        // Closed so that no view model of this test writes screen state while the next one starts.
        if (::scenario.isInitialized) scenario.close()
        HomeTabState.setMode(0)
        // The settings store outlives a test in this JVM.
        runBlocking { app.getSettingsDataStore().edit { it.remove(booleanPreferencesKey("netflix_home_style")) } }
    }

    private fun openHomeAs(name: String) {
        runBlocking { component.profileRepositoryProvider.get().createProfile(name) }
        scenario = ActivityScenario.launch(Intent(app, MainActivity::class.java))
        rule.onNodeWithText(name).performClick()
        waitFor("Trending Movies")
    }

    private fun waitFor(text: String, present: Boolean = true) = rule.waitUntil(20_000) {
        rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() == present
    }

    /** A remote's key press (down and up) as the window gets it. */
    private fun key(code: Int) {
        val now = android.os.SystemClock.uptimeMillis()
        for (action in intArrayOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) {
            val event = KeyEvent(now, now, action, code, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0, 0,
                InputDevice.SOURCE_KEYBOARD or InputDevice.SOURCE_DPAD)
            scenario.onActivity { it.window.decorView.viewRootImpl.dispatchInputEvent(event) }
            rule.waitForIdle()
        }
    }

    @Test fun homeRowsLoadAfterPickingAProfile() {
        openHomeAs("Anna")
        waitFor("Trending Shows")
    }

    @Config(qualifiers = "w960dp-h540dp-land-television")
    @Test fun remoteOpensTheContextMenuAndTheFocusedTitle() {
        openHomeAs("Anna")
        key(KeyEvent.KEYCODE_MENU)
        rule.onNodeWithTag("context_menu").assertExists()
        key(KeyEvent.KEYCODE_BACK)
        rule.onNodeWithTag("context_menu").assertDoesNotExist()
        key(KeyEvent.KEYCODE_DPAD_RIGHT)
        key(KeyEvent.KEYCODE_DPAD_CENTER)
        // Select on a card leaves home for the title's details.
        waitFor("Trending Movies", present = false)
    }

    @Config(qualifiers = "w960dp-h540dp-land-television")
    @Test fun moviesTabKeepsOnlyMovieRows() {
        openHomeAs("Anna")
        waitFor("Trending Shows")
        // Up to the top bar (on Home), right to Movies, select.
        key(KeyEvent.KEYCODE_DPAD_UP)
        key(KeyEvent.KEYCODE_DPAD_RIGHT)
        key(KeyEvent.KEYCODE_DPAD_CENTER)
        waitFor("Trending Shows", present = false)
        rule.onNodeWithText("Trending Movies").assertExists()
    }

    @Test fun switchingProfileLoadsHomeForTheOtherProfile() {
        openHomeAs("Anna")
        runBlocking { component.profileRepositoryProvider.get().createProfile("Ben") }
        rule.onNodeWithText("Switch profile").performClick()
        rule.onNodeWithText("Ben").performClick()
        waitFor("Trending Movies")
        rule.onNodeWithText("Switch profile").assertExists()
    }

    @Test fun updateDialogShowsWhenAReleaseIsAvailable() {
        openHomeAs("Anna")
        component.updateStatusManagerProvider.get().updateStatus(UpdateStatus.UpdateAvailable(AppUpdate("v9.9", "zenvaria.apk")))
        waitFor("Update v9.9 is available")
        rule.onNodeWithText("Later").performClick()
        waitFor("Update v9.9 is available", present = false)
    }

    @Config(qualifiers = "w960dp-h540dp-land-television")
    @Test fun netflixStyleHomeShowsTheBillboardThenTheRows() {
        runBlocking { app.getSettingsDataStore().edit { it[booleanPreferencesKey("netflix_home_style")] = true } }
        openHomeAs("Anna")
        // The billboard (a trending title with Play / More info) has focus first.
        waitFor("More info")
        rule.onNodeWithTag("netflix_vertical_rails").assertExists()
        key(KeyEvent.KEYCODE_DPAD_DOWN)
        waitFor("More info", present = false)
        key(KeyEvent.KEYCODE_DPAD_CENTER)
        waitFor("Trending Movies", present = false)
    }

    /** With no catalog loading (TMDB refuses the key), home shows its empty state, not rows. */
    @Test fun withoutCatalogsHomeShowsItsEmptyState() {
        System.setProperty("zenvaria.tmdb.key", "")
        try {
            runBlocking { component.profileRepositoryProvider.get().createProfile("Anna") }
            scenario = ActivityScenario.launch(Intent(app, MainActivity::class.java))
            rule.onNodeWithText("Anna").performClick()
            waitFor("No content")
        } finally {
            StandIns.tmdb()
        }
    }
}
