/*
 * Checks connecting to a home media server and reading its library as pages of a custom catalog
 * row. The servers start once per class, and the TMDB address and key are set as system properties
 * before any test runs. The component getter fetches the application's generated singleton each
 * time it is read. Library titles are matched to TMDB, and titles with neither a TMDB nor an IMDb
 * id are left out of the pages.
 */
package com.zenvaria.tv.data.repository

import androidx.test.core.app.ApplicationProvider
import com.zenvaria.tv.DaggerZenvariaApplication_HiltComponents_SingletonC.SingletonCImpl
import com.zenvaria.tv.Hilt_ZenvariaApplication
import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.data.model.CatalogSourceType
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.homeserver.HomeServerStub
import stubs.tmdb.TmdbServer

/** Browsing a home server's library through the repositories of the app's component. */
@RunWith(RobolectricTestRunner::class)
class HomeServerRepositoryTest {
    private val component: SingletonCImpl
        get() = ApplicationProvider.getApplicationContext<Hilt_ZenvariaApplication>().generatedComponent() as SingletonCImpl

    @Test
    fun browsesAHomeServersLibrary() = runBlocking {
        val homeServers = component.homeServerRepositoryProvider.get()
        // The last argument is a display name. Left empty here, the connection takes the server's
        // own name.
        val connection = homeServers.connect(server.baseUrl, "anna", "popcorn", "").getOrThrow()
        assertEquals("Living Room Server", connection.displayName)
        assertEquals(listOf(connection), homeServers.getConnections())

        val row = CatalogConfig(id = "home", title = "Home", sourceType = CatalogSourceType.HOME_SERVER)
        val media = component.mediaRepositoryProvider.get()
        // With offset 0 and page size 3, three library items are read but one has no id, so two
        // ids come back and hasMore is true.
        val first = media.loadCustomCatalogPage(row, 0, 3)
        // Sorted by name: Garden Party (no TMDB or IMDb id, left out), Harbor Lights, Iron Orbit (by IMDb id).
        assertEquals(listOf(101, 102), first.items.map { it.id })
        assertTrue(first.hasMore)
        // The next page starts at the offset the first page returned, not at the count of items it
        // kept.
        val second = media.loadCustomCatalogPage(row, first.nextOffset!!, 3)
        assertEquals(listOf(201, 204), second.items.map { it.id })
        assertFalse(second.hasMore)
    }

    @Test
    fun aWrongPasswordConnectsNothing() = runBlocking {
        val homeServers = component.homeServerRepositoryProvider.get()
        // A rejected login leaves no saved connection.
        assertTrue(homeServers.connect(server.baseUrl, "anna", "wrong", "Den").isFailure)
        assertTrue(homeServers.getConnections().isEmpty())
    }

    companion object {
        private lateinit var server: HomeServerStub
        private lateinit var tmdb: TmdbServer

        @JvmStatic
        @BeforeClass
        fun startStandIns() {
            server = HomeServerStub().start()
            tmdb = TmdbServer.start()
            // The key is set before any test reads the component, so the repositories' TMDB calls
            // go to this server.
            System.setProperty("zenvaria.tmdb.url", tmdb.baseUrl)
            System.setProperty("zenvaria.tmdb.key", "stand-in-key")
        }

        @JvmStatic
        @AfterClass
        fun stopStandIns() {
            server.stop()
            tmdb.stop()
        }
    }
}
