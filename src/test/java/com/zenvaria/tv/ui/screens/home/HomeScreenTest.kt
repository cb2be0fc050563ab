package com.zenvaria.tv.ui.screens.home

import android.content.Intent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.zenvaria.tv.DaggerZenvariaApplication_HiltComponents_SingletonC.SingletonCImpl
import com.zenvaria.tv.MainActivity
import com.zenvaria.tv.StandIns
import com.zenvaria.tv.ZenvariaApplication
import kotlinx.coroutines.runBlocking
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The home screen as the app joins it: MainActivity, a picked profile, rows from the TMDB stand-in. */
@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {
    @get:Rule val rule = createEmptyComposeRule()

    private val app get() = ApplicationProvider.getApplicationContext<ZenvariaApplication>()
    private val component get() = app.generatedComponent() as SingletonCImpl

    @Before fun standIns() {
        StandIns.tmdb()
    }

    private fun openHomeAs(name: String): ActivityScenario<MainActivity> {
        runBlocking { component.profileRepositoryProvider.get().createProfile(name) }
        val scenario = ActivityScenario.launch<MainActivity>(Intent(app, MainActivity::class.java))
        rule.onNodeWithText(name).performClick()
        return scenario
    }

    private fun waitForText(text: String) = rule.waitUntil(20_000) {
        rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    }

    @Test fun homeRowsLoadAfterPickingAProfile() {
        openHomeAs("Anna")
        waitForText("Trending Movies")
        waitForText("Trending Shows")
        rule.onNodeWithText("Trending Movies").assertExists()
    }
}
