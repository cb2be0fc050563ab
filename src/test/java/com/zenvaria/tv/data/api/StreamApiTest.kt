package com.zenvaria.tv.data.api

import androidx.test.core.app.ApplicationProvider
import com.zenvaria.tv.DaggerZenvariaApplication_HiltComponents_SingletonC.SingletonCImpl
import com.zenvaria.tv.StandIns
import com.zenvaria.tv.ZenvariaApplication
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException

/** Stremio-protocol addon calls through the client the DI component creates, against two stubs/addon servers. */
@RunWith(RobolectricTestRunner::class)
class StreamApiTest {
    private lateinit var api: StreamApi
    private val one get() = StandIns.addon("addon1.json")
    private val two get() = StandIns.addon("addon2.json")

    @Before fun setUp() {
        StandIns.start("addon")
        val app = ApplicationProvider.getApplicationContext<ZenvariaApplication>()
        api = (app.generatedComponent() as SingletonCImpl).streamApiProvider.get()
    }

    @Test fun manifestsAndSkipPagedCatalogs() = runBlocking {
        val manifest = api.getAddonManifest(one.manifestUrl)
        assertNotEquals(manifest.id, api.getAddonManifest(two.manifestUrl).id)
        val catalog = manifest.catalogs!!.first { it.type == "movie" }
        assertTrue(catalog.extra!!.any { it.name == "skip" })
        val first = api.getAddonCatalog("${one.baseUrl}/catalog/movie/${catalog.id}.json").metas!!
        val next = api.getAddonCatalog("${one.baseUrl}/catalog/movie/${catalog.id}/skip=${first.size}.json").metas!!
        assertEquals(4, (first + next).map { it.id }.distinct().size)
        val searched = api.getAddonCatalog("${one.baseUrl}/catalog/movie/${catalog.id}/search=paper%20fox.json").metas!!
        assertEquals(listOf("The Paper Fox"), searched.map { it.name })
    }

    @Test fun episodeStreamsFromTwoAddonsAtOnce() = runBlocking {
        val fromOne = api.getAddonStreams("${one.baseUrl}/stream/series/tt9000201:1:2.json").streams!!
        val fromTwo = api.getAddonStreams("${two.baseUrl}/stream/series/tmdb:201:1:2.json").streams!!
        assertEquals(2 to 3, fromOne.size to fromTwo.size)
        assertTrue((fromOne + fromTwo).all { it.url!!.startsWith("http://127.0.0.1:") && it.subtitles!!.isNotEmpty() })
        assertEquals("StubPlayer/1.0", fromTwo.first().behaviorHints?.proxyHeaders?.request?.get("User-Agent"))
        assertEquals(emptyList<StremioStream>(), api.getAddonStreams("${one.baseUrl}/stream/series/tt9000201:7:1.json").streams)
        val meta = api.getAddonMeta("${one.baseUrl}/meta/series/tt9000201.json").meta!!
        assertEquals("tt9000201:2:1", meta.videos!!.first { it.season == 2 }.id)
        assertEquals(listOf("eng", "ger"), api.getAddonSubtitles("${one.baseUrl}/subtitles/movie/tt9000101.json").subtitles!!.map { it.lang })
    }

    @Test fun unknownResourceIs404AndASlowAddonTimesOut() = runBlocking {
        val error = runCatching { api.getAddonCatalog("${one.baseUrl}/catalog/movie/nope.json") }.exceptionOrNull()
        assertEquals(404, (error as HttpException).code())
        two.delayMs = 2_000
        try {
            // As the stream fetchers do: a per-request deadline turns a slow addon into no answer.
            assertNull(withTimeoutOrNull(300) { api.getAddonStreams("${two.baseUrl}/stream/movie/tt9000102.json") })
        } finally {
            two.delayMs = 0
        }
    }
}
