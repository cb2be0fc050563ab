/*
 * Tests StreamRepository's addon install, refresh and removal, and its progressive stream lookup
 * for movies and episodes. The sources are two AddonServers, a Telegram gateway, and inline
 * HttpServers that record each path asked. setUp starts both addon servers, takes the app's
 * component, switches to a new profile id, then gets the repository. The resolve methods return a
 * Flow of ProgressiveStreamResult. Tests collect it with toList and read completedAddons,
 * totalAddons, isFinal and streams, mostly from the last report.
 */
package com.zenvaria.tv.data.repository

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpServer
import com.zenvaria.tv.DaggerZenvariaApplication_HiltComponents_SingletonC
import com.zenvaria.tv.ZenvariaApplication
import com.zenvaria.tv.data.model.Addon
import com.zenvaria.tv.data.telegram.TelegramRepository
import java.net.InetSocketAddress
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.addon.AddonServer
import stubs.telegram.TelegramGatewayServer

@RunWith(RobolectricTestRunner::class)
class StreamRepositoryTest {
    private val app = ApplicationProvider.getApplicationContext<ZenvariaApplication>()
    private lateinit var one: AddonServer
    private lateinit var two: AddonServer
    /**
     * Assigned in setUp after the profile switch, so each test's repository works on that test's
     * profile.
     */
    private lateinit var component: DaggerZenvariaApplication_HiltComponents_SingletonC.SingletonCImpl
    private lateinit var repo: StreamRepository

    @Before fun setUp() {
        // New servers for every test, each serving its own manifest file; tearDown stops them.
        one = AddonServer.start("addon1.json")
        two = AddonServer.start("addon2.json")
        component = app.generatedComponent() as DaggerZenvariaApplication_HiltComponents_SingletonC.SingletonCImpl
        // Addons and cached results are kept per profile, so each test starts on a fresh one.
        component.profileManagerProvider.get().setCurrentProfileId("test-${System.nanoTime()}")
        repo = component.streamRepositoryProvider.get()
    }

    @After fun tearDown() {
        one.stop()
        two.stop()
    }

    /**
     * Installs addon one before addon two, so the installed list holds them in that order.
     */
    private fun installBoth() = runBlocking {
        repo.installAddonFromUrl(one.manifestUrl)
        repo.installAddonFromUrl(two.manifestUrl)
    }

    @Test fun movieStreamsArriveAddonByAddonAndTheFinalResultIsCachedInMemoryAndOnDisk() = runBlocking {
        installBoth()
        val reports = repo.resolveMovieStreamsProgressive("tt9000102", "Iron Orbit", 2025).toList()
        // Each finished addon yields one report: 1 of 2, not final, then 2 of 2, final. Only the
        // last report holds the merged streams.
        assertEquals(listOf(1 to 2, 2 to 2), reports.map { it.completedAddons to it.totalAddons })
        assertEquals(listOf(false, true), reports.map { it.isFinal })
        val streams = reports.last().streams
        // Two qualities from addon one, three from addon two.
        assertEquals(mapOf("org.stubs.addon.one" to 2, "org.stubs.addon.two" to 3),
            streams.groupingBy { it.addonId }.eachCount())

        // A fresh result is answered from memory as one final report.
        val cached = repo.resolveMovieStreamsProgressive("tt9000102", "Iron Orbit", 2025).toList()
        // A repeat query gives exactly one report: the same streams, an empty second list, 1 of 1
        // and final.
        assertEquals(listOf(ProgressiveStreamResult(streams, emptyList(), 1, 1, true)), cached)

        // With the addons gone, a new repository still answers from the disk copy.
        one.stop()
        two.stop()
        // builder(app).build() makes a component apart from the application's own, with no shared
        // in-memory results. With both servers down, its answer can only come from disk.
        val restarted = DaggerZenvariaApplication_HiltComponents_SingletonC.builder(app).build()
        val fromDisk = restarted.streamRepositoryProvider.get()
            .resolveMovieStreamsProgressive("tt9000102", "Iron Orbit", 2025).toList()
        // Compared by URL only, and it must be the single report of the flow.
        assertEquals(listOf(streams.map { it.url }), fromDisk.map { report -> report.streams.map { it.url } })
        assertTrue(fromDisk.single().isFinal)
    }

    @Test fun anAddonSlowerThanItsDeadlineIsLeftOutOfTheMovieStreams() = runBlocking {
        installBoth()
        // A 12-second delay outlasts the addon's deadline. It still counts as completed, 2 of 2,
        // but none of its streams are kept.
        two.delayMs = 12_000
        val last = repo.resolveMovieStreamsProgressive("tt9000102", "Iron Orbit", 2025).toList().last()
        assertEquals(2 to 2, last.completedAddons to last.totalAddons)
        assertEquals(setOf("org.stubs.addon.one"), last.streams.map { it.addonId }.toSet())
    }

    @Test fun telegramIsOneMoreSourceOfTheMovieSearch() = runBlocking {
        val gateway = TelegramGatewayServer.start()
        try {
            // Telegram sources on (its settings page); the Sources section's switch is left as it starts.
            app.getSharedPreferences("telegram_settings", Context.MODE_PRIVATE).edit()
                .putBoolean("enabled", true).putString("gateway_url", gateway.baseUrl).commit()
            installBoth()
            val last = repo.resolveMovieStreamsProgressive("tt9000102", "Iron Orbit", 2025).toList().last()
            // The Telegram gateway counts as a third source, so totals are 3 of 3.
            assertEquals(3 to 3, last.completedAddons to last.totalAddons)
            // The 2019 film of the same name is not this title.
            assertEquals(listOf("${gateway.baseUrl}/file/-1001/11"),
                last.streams.filter { it.addonId == TelegramRepository.TELEGRAM_PROVIDER_ID }.map { it.url })
        } finally {
            gateway.stop()
        }
    }

    @Test fun showsWithoutAnImdbIdKeepTheirOwnEpisodeSources() = runBlocking {
        val gateway = TelegramGatewayServer.start()
        try {
            app.getSharedPreferences("telegram_settings", Context.MODE_PRIVATE).edit()
                .putBoolean("enabled", true).putString("gateway_url", gateway.baseUrl).commit()
            installBoth()
            // With no IMDb id, tmdbId alone tells shows apart. Show 201 gets the gateway file,
            // while show 202 at the same season 1, episode 2 gets none.
            val northbound = repo.resolveEpisodeStreamsProgressive(null, 1, 2, "Northbound", tmdbId = 201).toList().last()
            assertEquals(listOf("${gateway.baseUrl}/file/-1002/21"), northbound.streams.map { it.url })
            // Another show at the same episode is not served Northbound's sources.
            val other = repo.resolveEpisodeStreamsProgressive(null, 1, 2, "Southbound", tmdbId = 202).toList().last()
            assertEquals(emptyList<String>(), other.streams.map { it.url })
        } finally {
            gateway.stop()
        }
    }

    @Test fun episodeStreamsComeFromEveryAddonThatHasTheEpisode() = runBlocking {
        installBoth()
        val reports = repo.resolveEpisodeStreamsProgressive("tt9000201", 1, 2, "Northbound", tmdbId = 201).toList()
        assertEquals(2, reports.last().completedAddons)
        assertTrue(reports.last().isFinal)
        // Five streams in all from the two addons, each titled with S01E02.
        assertEquals(5, reports.last().streams.size)
        assertTrue(reports.last().streams.all { "S01E02" in it.title.orEmpty() })

        // Season 2 exists at addon one only.
        val later = repo.resolveEpisodeStreamsProgressive("tt9000201", 2, 1, "Northbound", tmdbId = 201).toList().last()
        assertEquals(setOf("org.stubs.addon.one"), later.streams.map { it.addonId }.toSet())

        // forceRefresh asks the addons again instead of the cache.
        val refreshed = repo.resolveEpisodeStreamsProgressive("tt9000201", 2, 1, "Northbound", tmdbId = 201, forceRefresh = true).toList()
        assertEquals(2 to 2, refreshed.last().completedAddons to refreshed.last().totalAddons)
    }

    @Test fun anAddonThatOnlyKnowsTmdbIdsIsAskedForTheTmdbEpisodeId() = runBlocking {
        // Synchronized because the server's handler threads add to the list while the test reads
        // it.
        val asked = java.util.Collections.synchronizedList(mutableListOf<String>())
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            val path = exchange.requestURI.rawPath
            asked += path
            val body = when (path) {
                "/manifest.json" -> """{"id":"tmdb.only","name":"Tmdb Only","version":"1.0.0","types":["series"],
                    "resources":["stream"],"idPrefixes":["tmdb:"],"catalogs":[]}"""
                "/stream/series/tmdb:201:1:1.json" -> """{"streams":[{"name":"T","url":"http://127.0.0.1/x.mp4"}]}"""
                else -> """{"streams":[]}"""
            }.toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            repo.installAddonFromUrl("http://127.0.0.1:${server.address.port}/manifest.json")
            val result = repo.resolveEpisodeStreamsProgressive("tt9000201", 1, 1, "Northbound", tmdbId = 201).toList().last()
            assertEquals(listOf("http://127.0.0.1/x.mp4"), result.streams.map { it.url })
            // The IMDb path is asked first and finds nothing. The TMDB form, tmdb:201 plus season
            // and episode, is asked after it and supplies the stream.
            assertEquals(listOf("/stream/series/tt9000201:1:1.json", "/stream/series/tmdb:201:1:1.json"),
                asked.filter { it.startsWith("/stream/") })
        } finally {
            server.stop(0)
        }
    }

    @Test fun anAnimeEpisodeIsAskedForByItsKitsuIdFromTheMappingService() = runBlocking {
        val kitsu = standin.kitsu.KitsuServer().apply { start() }
        // The property points Kitsu lookups at the local server and is cleared in finally so later
        // tests do not use it.
        System.setProperty("zenvaria.kitsu.url", kitsu.baseUrl())
        val asked = java.util.Collections.synchronizedList(mutableListOf<String>())
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            val path = exchange.requestURI.rawPath
            asked += path
            val body = when {
                path == "/manifest.json" -> """{"id":"kitsu.only","name":"Kitsu Only","version":"1.0.0","types":["series","anime"],
                    "resources":["stream"],"idPrefixes":["kitsu:"],"catalogs":[]}"""
                // Any stream path holding "kitsu:" gets the stream, so the assertion below checks
                // which Kitsu id was used.
                path.startsWith("/stream/") && "kitsu:" in path -> """{"streams":[{"name":"K","url":"http://127.0.0.1/k.mp4"}]}"""
                else -> """{"streams":[]}"""
            }.toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            repo.installAddonFromUrl("http://127.0.0.1:${server.address.port}/manifest.json")
            // Season 1 is found by its TVDB id, season 2 by its title and season.
            for ((season, id) in listOf(1 to "4203", 2 to "4204")) {
                val result = repo.resolveEpisodeStreamsProgressive("tt9000203", season, 3, "Blade of the Paper Moon", tmdbId = 203,
                    tvdbId = 8000203, genreIds = listOf(16), originalLanguage = "ja").toList().last()
                assertEquals(listOf("http://127.0.0.1/k.mp4"), result.streams.map { it.url })
                // asked grows across both loop passes, but each pass checks only for its own id.
                assertTrue(asked.any { it.endsWith("/kitsu:$id:3.json") })
            }
        } finally {
            server.stop(0)
            kitsu.close()
            System.clearProperty("zenvaria.kitsu.url")
        }
    }

    @Test fun addonsAreInstalledRefreshedAndRemovedByUrl() = runBlocking {
        // A base URL is accepted and stored as its manifest URL.
        val addon = repo.installAddonFromUrl(one.baseUrl + "/")
        assertEquals(one.manifestUrl, addon.url)
        assertEquals("org.stubs.addon.one", addon.id)
        // Installing the same URL again replaces the entry instead of adding one.
        repo.installAddonFromUrl(one.manifestUrl)
        repo.installAddonFromUrl(two.manifestUrl)
        assertEquals(listOf("org.stubs.addon.one", "org.stubs.addon.two"), repo.getInstalledAddons().first().map { it.id })

        // Refresh re-reads manifests but keeps the user's switches; an unreachable addon fails.
        repo.updateAddons { list -> list.map { if (it.id == addon.id) it.copy(isEnabled = false) else it } }
        two.stop()
        // Addon one re-reads its manifest while two, now stopped, fails, giving 1 refreshed and 1
        // failed. Addon one stays disabled afterwards.
        assertEquals(AddonRefreshReport(refreshed = 1, failed = 1), repo.refreshInstalledAddons())
        assertFalse(repo.getInstalledAddons().first().first { it.id == addon.id }.isEnabled)

        // Removal matches URLs after normalising them; a bad URL removes nothing.
        assertFalse(repo.removeCustomAddonsByUrl(listOf("not a url", "ftp://127.0.0.1/manifest.json")))
        // A bare base URL still matches addon one's stored manifest URL.
        assertTrue(repo.removeCustomAddonsByUrl(listOf(one.baseUrl)))
        assertEquals(listOf("org.stubs.addon.two"), repo.getInstalledAddons().first().map { it.id })
        // An unparsable URL throws IllegalArgumentException rather than installing anything.
        assertTrue(runCatching { repo.installAddonFromUrl("not a url") }.exceptionOrNull() is IllegalArgumentException)
    }

    @Test fun prewarmAsksTheFirstStreamsForTheirFirstByte() = runBlocking {
        installBoth()
        val streams = repo.resolveMovieStreamsProgressive("tt9000101", "Harbor Lights", 2024).toList().last().streams
        // A copy of the first stream pointed at port 1, where nothing answers.
        val dead = streams.first().copy(url = "http://127.0.0.1:1/gone.mp4")
        // Given three streams and a limit of 2, only the dead copy and streams[1] are tried. The
        // dead one fails, and the other succeeds, returning that same stream.
        val results = repo.prewarmStreamsForPlayback(listOf(dead, streams[1], streams[0]), limit = 2, allowNetworkWarmup = true)
        assertEquals(listOf(false, true), results.map { it.isSuccess })
        assertEquals(streams[1], results[1].getOrNull())
    }

    @Test fun addonsAreOrderedByTheUsersListThenByHealth() = runBlocking {
        installBoth()
        val installed = repo.getInstalledAddons().first()
        val outsideA = Addon(id = "outside.a", name = "A")
        val outsideB = Addon(id = "outside.b", name = "B")
        // Neither outside addon is installed; a recorded 9-second failure and a 200 ms success
        // give them different health.
        repo.recordAddonFetchOutcome("outside.a", success = false, latencyMs = 9_000)
        repo.recordAddonFetchOutcome("outside.b", success = true, latencyMs = 200)
        // The installed addons come first, in the user's list order, whatever the input order. The
        // outside ones follow, healthier b before a.
        val ordered = repo.prioritizeStreamingAddons(listOf(outsideA, installed[1], outsideB, installed[0]))
        assertEquals(listOf("org.stubs.addon.one", "org.stubs.addon.two", "outside.b", "outside.a"), ordered.map { it.id })
    }
}
