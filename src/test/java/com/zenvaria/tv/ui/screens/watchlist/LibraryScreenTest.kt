/*
 * Drives MainActivity under Robolectric on a landscape television-sized screen. Before each test,
 * a profile named Anna is created and made active. Each UI test then seeds that profile's
 * watchlist through the Hilt singleton component, launches the activity, picks the profile and
 * opens the library from the navigation bar. Because data loads asynchronously, it then polls
 * until a text appears or vanishes. One test needs no UI and only checks how viewed times merge.
 */
package com.zenvaria.tv.ui.screens.watchlist

import android.content.Intent
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.requestFocus
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.zenvaria.tv.DaggerZenvariaApplication_HiltComponents_SingletonC.SingletonCImpl
import com.zenvaria.tv.MainActivity
import com.zenvaria.tv.StandIns
import com.zenvaria.tv.ZenvariaApplication
import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.data.model.CatalogSourceType
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.repository.ReleaseCalendarRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.time.YearMonth
import java.time.temporal.ChronoUnit

/** The library and the release calendar, opened from the main screens against the TMDB and addon stand-ins. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television")
class LibraryScreenTest {
    /**
     * An empty rule starts no activity, so openLibrary can seed the watchlist before it launches
     * MainActivity itself.
     */
    @get:Rule val rule = createEmptyComposeRule()

    private val app get() = ApplicationProvider.getApplicationContext<ZenvariaApplication>()
    /**
     * The cast to the generated singleton component exposes its provider fields, through which the
     * tests reach the repositories the app is built with.
     */
    private val component get() = app.generatedComponent() as SingletonCImpl
    private val watchlist get() = component.watchlistRepositoryProvider.get()

    /**
     * Runs before every test, so the profile screen offers "Anna", the name openLibrary clicks.
     */
    @Before fun activeProfile() {
        StandIns.tmdb()
        val profiles = component.profileRepositoryProvider.get()
        // The repository calls suspend, so they run blocking on the test thread.
        runBlocking { profiles.setActiveProfile(profiles.createProfile("Anna").id) }
    }

    /**
     * The last pair given is added last and so shows first; with no pairs the library opens empty.
     */
    private fun openLibrary(vararg titles: Pair<MediaType, Int>) {
        // Apart in time, so the newest-first order is fixed.
        runBlocking { titles.forEach { (type, id) -> watchlist.addToWatchlist(type, id); Thread.sleep(5) } }
        // Launched only after seeding, so the first load of the library already sees the titles.
        ActivityScenario.launch<MainActivity>(Intent(app, MainActivity::class.java))
        rule.onNodeWithText("Anna").performClick()
        // The bar's entry (Home's watchlist row, once loaded, has the same title but no click).
        rule.onAllNodes(hasText("Watchlist") and hasClickAction()).onLast().performClick()
        // The ▾ label names the source currently shown; it is also the button that opens the
        // source menu.
        rule.onNodeWithText("My Watchlist ▾").assertIsDisplayed()
    }

    /**
     * Polls for up to 10 s and fails with a timeout otherwise; it also passes when the text never
     * appeared.
     */
    private fun gone(text: String) = rule.waitUntil(10_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

    private fun waitFor(text: String) = rule.waitUntil(10_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test fun myWatchlistShowsItsTitlesAndOpensDetails() {
        openLibrary(MediaType.MOVIE to 101)
        waitFor("Harbor Lights")
        // onFirst because a title's text can sit on more than one node.
        rule.onAllNodesWithText("Harbor Lights").onFirst().performClick()
        // The details screen of the title replaces the library.
        gone("My Watchlist ▾")
        // The details page shows the title once it has loaded.
        waitFor("Harbor Lights")
    }

    @Test fun longPressAndEditModeRemoveFromMyWatchlist() {
        // 102 is added last, so it is the newest; the long press takes it off and leaves [101].
        openLibrary(MediaType.MOVIE to 101, MediaType.MOVIE to 102)
        waitFor("Iron Orbit")
        // A long press removes at once.
        rule.onAllNodesWithText("Iron Orbit").onFirst().performTouchInput { longClick() }
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Iron Orbit").fetchSemanticsNodes().isEmpty() }
        // Checked in the repository too, not only on screen.
        assertEquals(listOf(101), runBlocking { watchlist.getWatchlist() }.map { it.tmdbId })

        // In edit mode a click asks first; Cancel keeps the title, Remove takes it off.
        rule.onNodeWithText("Edit").performClick()
        // In edit mode this click opens the confirmation instead of the details screen.
        rule.onAllNodesWithText("Harbor Lights").onFirst().performClick()
        rule.onNodeWithText("Cancel").performClick()
        assertEquals(listOf(101), runBlocking { watchlist.getWatchlist() }.map { it.tmdbId })
        rule.onAllNodesWithText("Harbor Lights").onFirst().performClick()
        rule.onNodeWithText("Remove Harbor Lights from My Watchlist?").assertIsDisplayed()
        rule.onNodeWithText("Remove").performClick()
        // The empty-state text shows once the last title is gone.
        waitFor("Nothing here yet")
        assertEquals(emptyList<Int>(), runBlocking { watchlist.getWatchlist() }.map { it.tmdbId })
    }

    @Test fun catalogSourceShowsTheAddonCatalog() {
        val addon = StandIns.addon()
        runBlocking {
            // Saved before launch, so the source menu lists it under Catalogs.
            component.catalogRepositoryProvider.get().saveCatalogs(
                listOf(CatalogConfig(id = "one_movies", title = "One Movies", sourceType = CatalogSourceType.ADDON, sourceUrl = addon.manifestUrl, sourceRef = "movie/one.movies"))
            )
        }
        // No titles, so My Watchlist starts on its empty state.
        openLibrary()
        waitFor("Nothing here yet")
        rule.onNodeWithText("My Watchlist ▾").performClick()
        rule.onNodeWithText("Catalogs").assertIsDisplayed()
        rule.onNodeWithText("One Movies").performClick()
        waitFor("Laugh Track")
        // All four titles come from the addon, not from the watchlist, which is empty.
        listOf("Harbor Lights", "Iron Orbit", "The Paper Fox").forEach { rule.onAllNodesWithText(it).onFirst().assertIsDisplayed() }
        rule.onNodeWithText("One Movies ▾").assertIsDisplayed()
        // Removing is for My Watchlist only.
        rule.onNodeWithText("Edit").assertDoesNotExist()
    }

    @Test fun calendarShowsTheMonthMovesBetweenDaysAndOpensARelease() {
        // One series and one movie supply the releases the calendar shows.
        openLibrary(MediaType.TV to 203, MediaType.MOVIE to 105)
        rule.onNodeWithText("Calendar").performClick()
        // Back from this month to April 2025, where Blade of the Paper Moon airs twice.
        repeat(ChronoUnit.MONTHS.between(YearMonth.of(2025, 4), YearMonth.now()).toInt()) {
            // One press per month. In June 2025 that is 2 presses, and in April 2025 it is none.
            rule.onNodeWithTag("calendar-previous").performClick()
        }
        rule.onNodeWithText("April 2025").assertIsDisplayed()
        // The month summary fills in after the releases load, so it is awaited.
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("2 releases this month")).fetchSemanticsNodes().isNotEmpty() }

        // Day cells are tagged with the ISO date.
        val day = rule.onNodeWithTag("calendar-day-2025-04-05")
        day.performClick()
        waitFor("Blade of the Paper Moon")
        // Right selects the next day, Up from the first week reaches the month button.
        day.requestFocus()
        // The header always shows the selected day in full, so it proves where the selection
        // moved.
        day.performKeyInput { pressKey(Key.DirectionRight) }
        rule.onNodeWithText("Sunday, April 6, 2025").assertIsDisplayed()
        rule.onNodeWithText("No releases on this day").assertExists()
        rule.onNodeWithTag("calendar-day-2025-04-06").performKeyInput { pressKey(Key.DirectionLeft) }
        // Up from the first week moves focus to the month button but keeps the selection, so the
        // header still reads April 5.
        rule.onNodeWithTag("calendar-day-2025-04-05").performKeyInput { pressKey(Key.DirectionUp) }
        rule.onNodeWithText("Saturday, April 5, 2025").assertIsDisplayed()

        rule.onNodeWithText("Blade of the Paper Moon").performClick()
        // The calendar leaves for the release's details, where the title then appears.
        gone("April 2025")
        waitFor("Blade of the Paper Moon")
    }

    @Test fun aHomeServerViewedAtNeverViewedKeepsTheStoredTime() {
        // A first value of 0 keeps the stored 500; a nonzero first value, here 900 over 500, is
        // returned.
        assertEquals(500L, ReleaseCalendarRepository.TitleRead.mergeViewedAt(0L, 500L))
        assertEquals(900L, ReleaseCalendarRepository.TitleRead.mergeViewedAt(900L, 500L))
    }
}
