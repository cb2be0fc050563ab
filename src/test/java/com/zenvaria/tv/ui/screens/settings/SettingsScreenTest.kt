package com.zenvaria.tv.ui.screens.settings

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.zenvaria.tv.DaggerZenvariaApplication_HiltComponents_SingletonC.SingletonCImpl
import com.zenvaria.tv.MainActivity
import com.zenvaria.tv.StandIns
import com.zenvaria.tv.ZenvariaApplication
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {
    @get:Rule val rule = createEmptyComposeRule()

    private val app get() = ApplicationProvider.getApplicationContext<ZenvariaApplication>()
    private val component get() = app.generatedComponent() as SingletonCImpl

    @Before fun activeProfile() {
        runBlocking {
            val profiles = component.profileRepositoryProvider.get()
            profiles.setActiveProfile(profiles.createProfile("Ben").id)
        }
    }

    private fun launch(uri: String? = null): ActivityScenario<MainActivity> =
        ActivityScenario.launch(Intent(app, MainActivity::class.java).apply { uri?.let { data = Uri.parse(it) } })

    private fun row(title: String) = rule.onNode(hasClickAction() and hasText(title))

    private fun waitFor(text: String, substring: Boolean = false) =
        rule.waitUntil(10_000) { rule.onAllNodes(hasText(text, substring = substring)).fetchSemanticsNodes().isNotEmpty() }

    /** Picks the profile and opens settings from the bottom bar. */
    private fun openSettings() {
        waitFor("Ben")
        rule.onNodeWithText("Ben").performClick()
        rule.onNodeWithText("Settings").performClick()
    }

    @Test fun preferenceToggleIsKeptAfterRestart() {
        val first = launch()
        openSettings()
        rule.onNodeWithText("Playback").performClick()
        row("Play next episode automatically").assert(hasText("On")).performClick()
        rule.waitUntil(5_000) { rule.onAllNodes(hasText("Play next episode automatically") and hasText("Off")).fetchSemanticsNodes().isNotEmpty() }
        first.close()

        // A new activity (and view model) reads the stored value.
        launch()
        openSettings()
        rule.onNodeWithText("Playback").performClick()
        row("Play next episode automatically").assert(hasText("Off"))
    }

    @Test fun addonInstalledByDeepLinkAndMalformedUrlRefused() {
        val addon = StandIns.addon()
        launch("zenvaria://install-addon?url=" + Uri.encode(addon.manifestUrl)).use { _ ->
            rule.onNodeWithText(addon.manifestUrl).assertIsDisplayed()
            rule.onNodeWithText("OK").performClick()
            waitFor("Stand-in Addon One")
            assertEquals(listOf(addon.manifestUrl), runBlocking { component.streamRepositoryProvider.get().getInstalledAddons().first().map { it.url } })

            row("Install addon by URL").performClick()
            rule.onNode(hasSetTextAction()).performTextInput("ftp://nowhere")
            rule.onNodeWithText("OK").performClick()
            waitFor("Not an addon URL")
            assertEquals(1, runBlocking { component.streamRepositoryProvider.get().getInstalledAddons().first().size })
        }
    }
}
