/*
 * Drives the collection page with a ViewModel built by the app's factory from the Hilt singleton
 * component. Each test first saves a collection catalog through the catalog repository, then sets
 * the screen's content, then runs the Robolectric main looper so the loads can finish. One test
 * fills the collection from an installed addon's movie and series catalogs, and the other from a
 * TMDB keyword. The second test also checks the ViewModel's movie and series lists and the item
 * tags as the Series tab is picked.
 */
package com.zenvaria.tv.ui.screens.collections

import android.os.Looper
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.zenvaria.tv.DaggerZenvariaApplication_HiltComponents_SingletonC.SingletonCImpl
import com.zenvaria.tv.StandIns
import com.zenvaria.tv.ZenvariaApplication
import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.data.model.CatalogKind
import com.zenvaria.tv.data.model.CatalogSourceType
import com.zenvaria.tv.data.model.CollectionSourceConfig
import com.zenvaria.tv.navigation.AppViewModelFactory
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import org.robolectric.RobolectricTestRunner

/** A collection of the profile (TMDB keyword 9882) shown with the ViewModel the app's factory builds. */
@RunWith(RobolectricTestRunner::class)
class CollectionDetailsScreenTest {
    /**
     * Hosts the screen directly, so the app's navigation is not involved.
     */
    @get:Rule val rule = createComposeRule()

    /**
     * These getters are re-read on each use, and the cast exposes the component's repository
     * providers.
     */
    private val app get() = ApplicationProvider.getApplicationContext<ZenvariaApplication>()
    private val component get() = app.generatedComponent() as SingletonCImpl

    /** Lets the main thread's clock run (the loads wait on it) until [condition] holds or 20 s pass. */
    private fun waitFor(condition: () -> Boolean) {
        // The loop ends when the condition holds or 20 s have passed, without failing, so a
        // timeout only shows in the assertions that follow.
        val end = System.currentTimeMillis() + 20_000
        while (!condition() && System.currentTimeMillis() < end) {
            // idleFor moves the main looper's clock on by 200 ms and runs what falls due, and the
            // real sleep gives background threads time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            Thread.sleep(50)
        }
    }

    /** A pack's addon collection shows its titles after one wait (sleep, then one run of the main looper), as under the start command. */
    @Test fun anAddonCollectionsTitlesShowAfterOneWait() {
        StandIns.tmdb()
        // runBlocking makes the install and the save complete before the ViewModel is created and
        // the screen opened.
        runBlocking {
            component.streamRepositoryProvider.get().installAddonFromUrl(StandIns.addon().manifestUrl)
            component.catalogRepositoryProvider.get().saveCatalogs(listOf(CatalogConfig(
                id = "action", title = "Action", sourceType = CatalogSourceType.ADDON, kind = CatalogKind.COLLECTION,
                collectionSources = listOf("movie" to "one.movies", "series" to "one.series").map { (type, id) ->
                    CollectionSourceConfig(mediaType = type, addonId = "org.stubs.addon.one", addonCatalogType = type, addonCatalogId = id, addonGenre = "Action")
                }
            )))
        }
        // The ViewModel is created after the save, and the screen passes it the catalog's id.
        val viewModel = AppViewModelFactory(component).create(CollectionDetailsViewModel::class.java)
        rule.setContent { CollectionDetailsScreen("action", viewModel) {} }
        // This is one fixed wait with no polling: 3 s of real time, then 3 s of looper clock, so
        // titles arriving later fail the test.
        Thread.sleep(3_000)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // [0] is used because the title may appear on more than one node.
        rule.onAllNodesWithText("Iron Orbit")[0].assertExists()
    }

    @Test fun opensTheCollectionAndSwitchesBetweenMoviesAndSeries() {
        StandIns.tmdb()
        runBlocking {
            component.catalogRepositoryProvider.get().saveCatalogs(listOf(CatalogConfig(
                id = "sea_col", title = "Cold Fronts", sourceType = CatalogSourceType.TMDB, kind = CatalogKind.COLLECTION,
                collectionSources = listOf(CollectionSourceConfig(tmdbKeywordId = 9882))
            )))
        }
        val viewModel = AppViewModelFactory(component).create(CollectionDetailsViewModel::class.java)
        rule.setContent { CollectionDetailsScreen("sea_col", viewModel) {} }

        // This waits until at least two movies are loaded.
        waitFor { viewModel.uiState.value.movies.size >= 2 }
        // "loading" is added while isLoadingMovies is true, so a list that is still loading cannot
        // equal the expected set.
        assertEquals(setOf("Iron Orbit", "Stormglass"), viewModel.uiState.value.let { it.movies.map { m -> m.title }.toSet() + (if (it.isLoadingMovies) setOf("loading") else emptySet()) })
        rule.onNodeWithText("Cold Fronts").assertIsDisplayed()
        // A second item tag exists only when two movies are listed.
        rule.onNodeWithTag("collection_item_1").assertExists()

        rule.onNodeWithText("Series").performClick()
        // The tab not opened first loads 1.2 s later.
        waitFor { viewModel.uiState.value.series.isNotEmpty() }
        assertEquals(listOf("Northbound"), viewModel.uiState.value.series.map { it.title })
        // The screen is left to recompose with the one series title, so only index 0 is left and
        // index 1 must be gone.
        rule.waitForIdle()
        rule.onNodeWithTag("collection_item_1").assertDoesNotExist()
        rule.onNodeWithTag("collection_item_0").assertExists()
    }
}
