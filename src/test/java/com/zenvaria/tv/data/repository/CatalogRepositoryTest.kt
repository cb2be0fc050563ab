/*
 * Exercises the active profile's catalog storage through the repository taken from the Hilt
 * singleton component of the Robolectric application. It covers the default list, adding a YouTube
 * video catalog and refusing a duplicate, and a save guarded by the settings snapshot it was based
 * on.
 */
package com.zenvaria.tv.data.repository

import androidx.test.core.app.ApplicationProvider
import com.zenvaria.tv.DaggerZenvariaApplication_HiltComponents_SingletonC.SingletonCImpl
import com.zenvaria.tv.Hilt_ZenvariaApplication
import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.data.model.CatalogSourceType
import com.zenvaria.tv.util.getSettingsDataStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The catalog store of each profile, through the CatalogRepository of the app's component. */
@RunWith(RobolectricTestRunner::class)
class CatalogRepositoryTest {
    private val app = ApplicationProvider.getApplicationContext<Hilt_ZenvariaApplication>()
    private val catalogs = (app.generatedComponent() as SingletonCImpl).catalogRepositoryProvider.get()

    @Test
    fun keepsTheCatalogsOfAProfile() = runBlocking {
        // A fresh store starts with three trending catalogs in this order.
        assertEquals(listOf("trending_movies", "trending_tv", "trending_anime"), catalogs.getCatalogs().map { it.id })

        val added = catalogs.addYouTubeVideo("dQw4", "Clip").getOrThrow()
        // A new video catalog goes to the front of the list, and its sourceRef decodes back to the
        // single video given.
        assertEquals(CatalogSourceType.YOUTUBE, catalogs.getCatalogs().first().sourceType)
        assertEquals(listOf(YouTubeCollection.Video("dQw4", "Clip")), YouTubeCollection.decode(added.sourceRef))
        // Adding the same video again fails with a CatalogException that carries the already-added
        // string resource.
        val again = catalogs.addYouTubeVideo("dQw4", "Clip").exceptionOrNull() as CatalogException
        assertEquals(R.string.catalog_already_added, again.messageRes)

        // A save made from settings that changed meanwhile is refused.
        val stale = app.getSettingsDataStore().data.first()
        val custom = CatalogConfig(id = "weekend", title = "Weekend", sourceType = CatalogSourceType.TMDB)
        catalogs.addYouTubeVideo("x9", "Other")
        // stale was read before the second add changed the settings, so a save that expects it
        // returns false.
        assertFalse(catalogs.saveCatalogs(listOf(custom), expected = stale))
        // Without expected the save goes through, and the duplicated entry ends up as a single
        // weekend catalog.
        assertTrue(catalogs.saveCatalogs(listOf(custom, custom)))
        assertEquals(listOf("weekend"), catalogs.observeCatalogs().first().map { it.id })
    }
}
