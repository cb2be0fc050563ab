/*
 * Drives the IPTV repository from the app's component against a local IPTV server that serves an
 * M3U playlist with a guide, Xtream account endpoints and a Stalker portal. Every test saves its
 * sources before loading. It then checks either the snapshot the load returns or the one kept in
 * repository.snapshot. The server starts once for the class. Playback checks fetch the resolved
 * URL and expect its first byte to be 0x47.
 */
package com.zenvaria.tv.data.repository

import androidx.test.core.app.ApplicationProvider
import com.zenvaria.tv.DaggerZenvariaApplication_HiltComponents_SingletonC
import com.zenvaria.tv.Hilt_ZenvariaApplication
import com.zenvaria.tv.data.model.Category
import com.zenvaria.tv.data.model.StalkerCatalogKind
import com.zenvaria.tv.ui.screens.home.IptvVodLibrary
import com.zenvaria.tv.ui.screens.tv.live.GroupCount
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.iptv.IptvStandInServer

/** The IPTV jobs through the repository the app's component gives, against the IPTV stand-in. */
@RunWith(RobolectricTestRunner::class)
class IptvRepositoryTest {
    private val app = ApplicationProvider.getApplicationContext<Hilt_ZenvariaApplication>()
    private val repository: IptvRepository =
        (app.generatedComponent() as DaggerZenvariaApplication_HiltComponents_SingletonC.SingletonCImpl)
            .iptvRepositoryProvider.get()
    private val base get() = server.baseUrl
    /**
     * An Xtream account is saved as an ordinary playlist URL built from base, username and
     * password.
     */
    private val xtreamUrl get() = IptvRepository.xtreamPlaylistUrl(base, server.username, server.password)

    /**
     * Saves the single M3U playlist with its guide URL and forces a refresh, so the returned
     * snapshot comes from the server.
     */
    private fun addM3u() = runBlocking {
        repository.savePlaylists(listOf(IptvPlaylistEntry("tv", "Home TV", "$base/playlist.m3u", epgUrl = "$base/epg.xml")))
        repository.loadSnapshot(forceRefresh = true)
    }

    /**
     * Reads the whole body even though tests look only at the first byte.
     */
    private fun fetch(url: String): ByteArray = URL(url).openStream().use { it.readBytes() }

    @Test fun m3uPlaylistWithItsGuideGivesChannelsGroupsAndNowNext() {
        val snapshot = addM3u()
        // Channels keep playlist order, and each group id is the playlist id, then "::", then the
        // group name.
        assertEquals(listOf("Harbour News", "Harbour News HD", "Pitchside", "Little Owls"), snapshot.channels.map { it.name })
        assertEquals(listOf("tv::News", "tv::Sports", "tv::Kids"), snapshot.groupOrder)
        assertEquals("3", snapshot.channels[2].providerChannelNumber)
        assertEquals(mapOf("User-Agent" to "IptvStandIn/1.0"), snapshot.channels[2].requestHeaders)
        // Now/next is checked against the current clock rather than a fixed time.
        val now = System.currentTimeMillis()
        val news = snapshot.nowNext.getValue(snapshot.channels[0].id)
        assertTrue(news.now!!.isLive(now))
        // The current programme ends exactly where the next one begins.
        assertEquals(news.now!!.endUtcMillis, news.next!!.startUtcMillis)
        // The HD variant shares its tvg-id, so it shows the same programme.
        assertEquals(news.now, snapshot.nowNext.getValue(snapshot.channels[1].id).now)
        val target = runBlocking { repository.resolvePlaybackTarget(snapshot.channels[2]) }
        // Resolution turns the channel into a URL that the server answers with stream bytes.
        assertEquals(0x47, fetch(target.url)[0].toInt())
    }

    @Test fun xtreamAccountGivesItsLiveChannelsAndGuide() {
        val snapshot = runBlocking {
            repository.savePlaylists(
                listOf(
                    IptvPlaylistEntry("x", "Provider", xtreamUrl),
                    IptvPlaylistEntry("bad", "Wrong password", IptvRepository.xtreamPlaylistUrl(base, server.username, "nope")),
                )
            )
            repository.loadSnapshot(forceRefresh = true)
        }
        // The account with the wrong password adds no channels, so only the working account's four
        // remain.
        assertEquals(4, snapshot.channels.size)
        val pitch = snapshot.channels.single { it.name == "Pitchside" }
        assertEquals("Sports", pitch.group)
        // Xtream live streams use /live/user/password/streamId.ts.
        assertEquals("$base/live/${server.username}/${server.password}/201.ts", pitch.streamUrl)
        assertNotNull(snapshot.nowNext.getValue(pitch.id).now)
        // A past programme of an archived channel plays from the provider's timeshift path.
        val news = snapshot.channels.single { it.name == "Harbour News" }
        // recent holds past programmes, and the last one listed is used.
        val past = snapshot.nowNext.getValue(news.id).recent.last()
        assertEquals(0x47, fetch(repository.getCatchupUrlCandidates(news, past).first())[0].toInt())
    }

    @Test fun stalkerPortalAddedByUrlAndMacGivesChannelsThatPlay() {
        val snapshot = runBlocking {
            repository.saveStalkerPortals(
                listOf(
                    StalkerPortalEntry("p1", "Portal", "$base/c/", "00-1a-79-00-00-01"),
                    StalkerPortalEntry("p2", "Unknown box", "$base/c/", "00:1A:79:00:00:99"),
                )
            )
            repository.loadSnapshot(forceRefresh = true)
        }
        // Only the portal with the known MAC gives channels. p1 writes its MAC with dashes in
        // lowercase, and the unknown box gives nothing.
        assertEquals(listOf("News", "News", "Sports", "Kids"), snapshot.channels.map { it.group })
        // Each channel id carries its portal id, which playlistIdFromChannelId reads back.
        assertTrue(snapshot.channels.all { StalkerPortalSupport.playlistIdFromChannelId(it.id) == "p1" })
        val target = runBlocking { repository.resolvePlaybackTarget(snapshot.channels[0]) }
        assertEquals(0x47, fetch(target.url)[0].toInt())
        val categories = runBlocking { repository.stalkerCategories("p1", StalkerCatalogKind.MOVIES) }
        assertEquals(listOf("Drama", "Comedy"), categories.map { it.title })
        // Portal VOD is searched too, except in categories left out of search.
        val movie = runBlocking { repository.findMovieVodSources("Lamp Post Blues", 2015, null, null) }
        assertEquals(0x47, fetch(movie.single().url!!)[0].toInt())
        // Hiding movie category 11 of p1 also removes that category's titles from VOD search.
        runBlocking { repository.setStalkerCategoriesHidden(StalkerCatalogKind.MOVIES, "p1", listOf("11"), true) }
        assertEquals(emptyList<Any>(), runBlocking { repository.findMovieVodSources("Lamp Post Blues", 2015, null, null) })
    }

    @Test fun groupsHideAndReorder() {
        addM3u()
        runBlocking {
            // Kids is hidden, then moved one place up, from third to second.
            repository.setGroupsHidden("tv", listOf("Kids"), true)
            repository.moveGroup("tv", "Kids", -1)
        }
        assertEquals(listOf("News", "Kids", "Sports"), repository.orderedGroups("tv"))
        val snapshot = repository.snapshot.value!!
        assertEquals(setOf("tv::Kids"), snapshot.hiddenGroups)
        assertEquals(listOf("tv::News", "tv::Kids", "tv::Sports"), snapshot.groupOrder)
        // The counts still include the hidden group and follow the new order.
        assertEquals(
            listOf(GroupCount("tv::News", 2), GroupCount("tv::Kids", 1), GroupCount("tv::Sports", 1)),
            repository.pagedPlaylistGroupCounts(),
        )
        runBlocking {
            // Reset brings back playlist order, and toggling unhides Kids.
            repository.resetGroupOrder("tv")
            repository.toggleGroupHidden("tv", "Kids")
        }
        assertEquals(listOf("News", "Sports", "Kids"), repository.orderedGroups("tv"))
        assertEquals(emptySet<String>(), repository.snapshot.value!!.hiddenGroups)
    }

    @Test fun channelBecomesAndStopsBeingAFavourite() {
        val id = addM3u().channels[2].id
        runBlocking { repository.toggleFavoriteChannel(id) }
        // A cache-only load, with no refresh, already lists the favourite.
        assertEquals(listOf(id), runBlocking { repository.loadSnapshot(cacheOnly = true) }.favoriteChannels)
        runBlocking { repository.toggleFavoriteChannel(id) }
        // The second toggle removes it, as the kept snapshot shows.
        assertEquals(emptyList<String>(), repository.snapshot.value!!.favoriteChannels)
    }

    @Test fun titleMatchesProviderVod() {
        runBlocking { repository.savePlaylists(listOf(IptvPlaylistEntry("x", "Provider", xtreamUrl))) }
        // No load runs first, so the search is expected to work from the saved account alone.
        val movie = runBlocking { repository.findMovieVodSources("The Quiet Orchard", 2019, null, null) }
        assertEquals(listOf("$base/movie/${server.username}/${server.password}/501.ts"), movie.map { it.url })
        assertEquals("4K", movie.single().quality)
        val episode = runBlocking {
            repository.findEpisodeVodSources("Northern Lights", 2, 1, null, 7701, true, null, null, null)
        }
        // Episode sources use /series/user/password/episodeId.ts.
        assertEquals(listOf("$base/series/${server.username}/${server.password}/701201.ts"), episode.map { it.url })
        // The list is kept on disk, where the Home VOD rows read it (titles with a TMDB id, by category).
        assertEquals(listOf("Drama", "Comedy"), IptvVodLibrary.appendCachedRows(emptyList<Any>(), 1).map { (it as Category).title })
    }

    @Test fun playlistSavedWhileALoadRunsIsLoadedNext() {
        // A playlist whose address answers only when let go, so a load is held while it reads it.
        val letGo = java.util.concurrent.CountDownLatch(1)
        // asked signals that the handler was reached, so a load is known to be in flight before
        // the save.
        val asked = java.util.concurrent.CountDownLatch(1)
        // Port 0 takes a free port, which is read back from slow.address.port.
        val slow = com.sun.net.httpserver.HttpServer.create(java.net.InetSocketAddress("127.0.0.1", 0), 0)
        slow.createContext("/slow.m3u") { exchange ->
            asked.countDown()
            letGo.await()
            val body = "#EXTM3U\n#EXTINF:-1 group-title=\"Slow\",Slow One\n$base/stream/101\n".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        slow.start()
        try {
            val slowEntry = IptvPlaylistEntry("slow", "Slow", "http://127.0.0.1:${slow.address.port}/slow.m3u")
            runBlocking { repository.savePlaylists(listOf(slowEntry)) }
            // The first load runs on its own thread because it blocks inside the handler until
            // letGo opens.
            val first = kotlin.concurrent.thread { runBlocking { repository.loadSnapshot() } }
            asked.await()
            // This save lands while the first load is held. The later load should see five
            // channels: one from the slow playlist plus the four from playlist.m3u.
            runBlocking { repository.savePlaylists(listOf(slowEntry, IptvPlaylistEntry("tv", "Home TV", "$base/playlist.m3u"))) }
            letGo.countDown()
            first.join()
            // The load after the save reads both playlists, not what the held load read before it.
            assertEquals(5, runBlocking { repository.loadSnapshot() }.channels.size)
        } finally {
            // Counting down again frees the handler if the try block failed before letGo was
            // opened, so no thread stays blocked.
            letGo.countDown()
            slow.stop(0)
        }
    }

    companion object {
        private lateinit var server: IptvStandInServer

        @BeforeClass @JvmStatic fun startServer() {
            server = IptvStandInServer().start()
        }

        @AfterClass @JvmStatic fun stopServer() {
            server.stop()
        }
    }
}
