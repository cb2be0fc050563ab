package com.zenvaria.tv.ui.screens.search

import android.content.Intent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.zenvaria.tv.DaggerZenvariaApplication_HiltComponents_SingletonC.SingletonCImpl
import com.zenvaria.tv.MainActivity
import com.zenvaria.tv.StandIns
import com.zenvaria.tv.ZenvariaApplication
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The search screen's jobs, run from profile selection through the app's navigation against the TMDB stand-in. */
// Tall enough that the filter panels stand clear of the bottom bar, which clicks would hit.
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h1600dp")
class SearchScreenTest {
    @get:Rule val rule = createEmptyComposeRule()

    private val app get() = ApplicationProvider.getApplicationContext<ZenvariaApplication>()
    private val component get() = app.generatedComponent() as SingletonCImpl

    @After fun leaveTmdb() {
        // Closed so that no view model of this test writes screen state while the next one starts.
        scenario?.close()
        // Other test classes in this JVM expect no TMDB address.
        listOf("zenvaria.tmdb.url", "zenvaria.tmdb.key", "zenvaria.tmdb.image.url").forEach(System::clearProperty)
    }

    @Before fun openSearch() {
        StandIns.tmdb().let {
            System.setProperty("zenvaria.tmdb.url", it.baseUrl)
            System.setProperty("zenvaria.tmdb.key", "stand-in-key")
            System.setProperty("zenvaria.tmdb.image.url", it.imageBaseUrl)
        }
        runBlocking { component.profileRepositoryProvider.get().createProfile("Anna") }
        launch()
    }

    private var scenario: ActivityScenario<MainActivity>? = null

    private fun launch() {
        scenario?.close()
        scenario = ActivityScenario.launch(Intent(app, MainActivity::class.java))
        rule.onNodeWithText("Anna").performClick()
        rule.onNodeWithText("Search").performClick()
        shows("Trending")
    }

    private fun shows(text: String, substring: Boolean = false) = try {
        rule.waitUntil(30_000) { rule.onAllNodes(androidx.compose.ui.test.hasText(text, substring = substring)).fetchSemanticsNodes().isNotEmpty() }
    } catch (e: Throwable) {
        println(rule.onAllNodes(androidx.compose.ui.test.isRoot())[0].printToString(Int.MAX_VALUE))
        throw e
    }

    private fun gone(text: String) =
        rule.waitUntil(30_000) { rule.onAllNodes(androidx.compose.ui.test.hasText(text)).fetchSemanticsNodes().isEmpty() }

    // The search starts after its 350 ms typing pause; no frame need move the looper's clock past it, so the test does.
    private fun type(query: String) {
        rule.onNode(hasSetTextAction()).performTextReplacement(query)
        pauseAfterTyping()
    }

    private fun pauseAfterTyping() = org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(400))

    private fun click(text: String) = rule.onAllNodes(androidx.compose.ui.test.hasText(text))[0].performClick()

    // The empty query's discover rows are what the screen opens on (launch waits for them).
    @Test fun queryFindsTitlesAndPeopleAndAnEmptyQueryShowsDiscover() {
        // Ada Whitlock is a person: her titles come in the people row.
        type("Ada")
        shows("From people")
        type("Iron")
        shows("Titles")
        shows("Iron Orbit")
    }

    @Test fun resultOpensItsDetails() {
        type("Iron")
        shows("Titles")
        click("Iron Orbit")
        shows("Miners on a dying station", substring = true)
    }

    @Test fun aGridTitleOpensItsDetails() {
        // A country filter shows the discover grid.
        click("Country")
        click("France")
        gone("Iron Orbit")
        shows("Stormglass")
        // The screen ignores selections for 400 ms after it resumes.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500))
        click("Stormglass")
        shows("Two sisters inherit a barometer", substring = true)
    }

    @Test fun recentSearchesAreKeptRerunAndCleared() {
        type("Iron")
        shows("Titles")
        click("Clear search")
        shows("Recent")
        click("Iron")
        pauseAfterTyping()
        shows("Titles")
        click("Clear search")
        shows("Recent")
        click("Clear")
        gone("Recent")
        assertEquals(emptyList<String>(), component.recentSearchRepositoryProvider.get().recentSearches.value)
    }

    @Test fun discoverRowsFollowTheType() {
        click("Show: Movies")
        click("TV Shows")
        shows("Northbound")
        gone("Iron Orbit")
        click("Anime")
        shows("Blade of the Paper Moon")
        gone("Northbound")
    }

    @Test fun genreDecadeCountryAndSortFilterUntilCleared() {
        click("Genre")
        click("Drama")
        shows("Stormglass")
        gone("Iron Orbit")
        click("Country")
        click("France")
        gone("Harbor Lights")
        click("Decade")
        click("2010s")
        shows("No titles match these filters")
        click("✓ 2010s")
        shows("Stormglass")
        click("Most popular")
        click("Minimum rating: Any")
        click("8+")
        shows("No titles match these filters")
        click("Clear")
        shows("Trending")
        shows("Iron Orbit")
        gone("Clear")
    }

    @Test fun similarToATitle() {
        type("similar to Harbor Lights")
        shows("Similar to Harbor Lights")
        // Stormglass shares its drama genre; the seed title itself is left out.
        shows("Stormglass")
        rule.onAllNodes(androidx.compose.ui.test.hasText("Harbor Lights")).fetchSemanticsNodes().let { assertEquals(0, it.size) }
    }

    @Test fun failedGridLoadShowsARetryTile() {
        val key = System.getProperty("zenvaria.tmdb.key")
        System.setProperty("zenvaria.tmdb.key", "")
        try {
            click("Most popular")
            click("Top rated")
            shows("Retry")
        } finally {
            System.setProperty("zenvaria.tmdb.key", key)
        }
        click("Retry")
        shows("Harbor Lights")
        gone("Retry")
    }
}
