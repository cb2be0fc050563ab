/*
 * Exercises MediaRepository from the Hilt singleton component of the Robolectric application,
 * against a TmdbServer and an AddonServer that run once for the whole class. The companion starts
 * both servers and sets the TMDB URL, image URL and key properties before the first test, then
 * stops the servers after the last one. component and repository are getters, so every use goes
 * back to the application's component and its provider. The tests cover default Home rows, custom
 * rows, collections, offset paging, details, search and regional streaming services.
 */
package com.zenvaria.tv.data.repository

import androidx.test.core.app.ApplicationProvider
import com.zenvaria.tv.DaggerZenvariaApplication_HiltComponents_SingletonC.SingletonCImpl
import com.zenvaria.tv.Hilt_ZenvariaApplication
import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.data.model.CatalogKind
import com.zenvaria.tv.data.model.CatalogSourceType
import com.zenvaria.tv.data.model.CollectionSourceConfig
import com.zenvaria.tv.data.model.MediaType
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.addon.AddonServer
import stubs.tmdb.TmdbServer

/** The catalog, details and search jobs through the MediaRepository of the app's component. */
@RunWith(RobolectricTestRunner::class)
class MediaRepositoryTest {
    /**
     * The cast to SingletonCImpl exposes the generated provider fields that the tests read
     * directly.
     */
    private val component: SingletonCImpl
        get() = ApplicationProvider.getApplicationContext<Hilt_ZenvariaApplication>().generatedComponent() as SingletonCImpl
    private val repository: MediaRepository
        get() = component.mediaRepositoryProvider.get()

    @Test
    fun loadsTheHomeRowsOfTheDefaultCatalogs() = runBlocking {
        val rows = repository.getHomeCategories()
        val movies = rows.first { it.id == "trending_movies" }.items
        // The row keeps the order the repository gives, not id order. Posters are built as the
        // image base URL, then "w500/", then the file name.
        assertEquals(listOf(102, 101, 103, 105, 104, 106), movies.map { it.id })
        assertEquals(tmdb.imageBaseUrl + "w500/poster_m102.png", movies.first().image)
        assertEquals(listOf(201, 203, 202, 204), rows.first { it.id == "trending_tv" }.items.map { it.id })
    }

    @Test
    fun loadsCustomCatalogRowsFromTmdbAnAddonAndACollection() = runBlocking {
        val list = CatalogConfig(
            id = "weekend",
            title = "Weekend",
            sourceType = CatalogSourceType.TMDB,
            sourceUrl = "https://www.themoviedb.org/list/7001?sort_by=popularity.desc"
        )
        // The list URL carries sort_by=popularity.desc in its query, so movies and shows from list
        // 7001 come back interleaved in that order.
        assertEquals(
            listOf(201, 101, 103, 105, 202, 106),
            repository.loadCustomCatalogPage(list, 0, 20).items.map { it.id }
        )

        // sourceRef is the catalog's type and id joined by a slash. sourceUrl is the addon's
        // manifest URL, so the row needs no installed addon.
        val addonRow = CatalogConfig(
            id = "one_movies",
            title = "One: Movies",
            sourceType = CatalogSourceType.ADDON,
            sourceUrl = addon.manifestUrl,
            sourceRef = "movie/one.movies"
        )
        assertEquals(listOf(101, 102, 103, 105), repository.loadCustomCatalogPage(addonRow, 0, 10).items.map { it.id })

        val collection = CatalogConfig(
            id = "anim",
            title = "Animation",
            sourceType = CatalogSourceType.TMDB,
            kind = CatalogKind.COLLECTION,
            collectionSources = listOf(CollectionSourceConfig(tmdbKeywordId = 10683))
        )
        val page = repository.loadCustomCatalogPage(collection, 0, 10)
        // Compared as a set: the collection gathers titles of both types for keyword 10683, and
        // their order is not asserted.
        assertEquals(setOf(103 to MediaType.MOVIE, 105 to MediaType.MOVIE, 202 to MediaType.TV), page.items.map { it.id to it.mediaType }.toSet())

        // A collection source can also be a catalog of an installed addon, narrowed by genre.
        component.streamRepositoryProvider.get().installAddonFromUrl(addon.manifestUrl)
        val dramas = collection.copy(
            id = "dramas",
            collectionSources = listOf(CollectionSourceConfig(addonCatalogType = "movie", addonCatalogId = "one.movies", addonGenre = "Drama"))
        )
        // The genre "Drama" narrows the four-title catalog to just 101.
        assertEquals(listOf(101), repository.loadCustomCatalogPage(dramas, 0, 10).items.map { it.id })
    }

    @Test
    fun pagesACategory() = runBlocking {
        val addonRow = CatalogConfig(
            id = "one_movies",
            title = "One: Movies",
            sourceType = CatalogSourceType.ADDON,
            sourceUrl = addon.manifestUrl,
            sourceRef = "movie/one.movies"
        )
        // With a limit of 2: offset 0 gives 101 and 102 with hasMore true. The returned nextOffset
        // gives 103 and 105. The next offset gives an empty page with hasMore false. The !! relies
        // on nextOffset being set whenever more remain.
        val first = repository.loadCustomCatalogPage(addonRow, 0, 2)
        assertEquals(listOf(101, 102), first.items.map { it.id })
        assertTrue(first.hasMore)
        val second = repository.loadCustomCatalogPage(addonRow, first.nextOffset!!, 2)
        assertEquals(listOf(103, 105), second.items.map { it.id })
        val last = repository.loadCustomCatalogPage(addonRow, second.nextOffset!!, 2)
        assertTrue(last.items.isEmpty())
        assertFalse(last.hasMore)
    }

    @Test
    fun fetchesATitlesDetailsAndExternalIds() = runBlocking {
        val movie = repository.getMovieDetails(101)
        assertEquals("Harbor Lights", movie.title)
        assertEquals("PG-13", movie.contentRating)
        // External ids come from a separate call and can be null, hence the safe call.
        assertEquals("tt9000101", repository.getMovieExternalIds(101)?.imdbId)
        val show = repository.getTvDetails(201)
        assertEquals("Northbound", show.title)
        assertEquals("TV-14", show.contentRating)
        assertEquals("tt9000201", repository.getTvExternalIds(201)?.imdbId)
        // The logo URL uses the same w500 size as posters. The file name shows which of the
        // title's logos was picked.
        assertEquals(tmdb.imageBaseUrl + "w500/logo_m101_en_0.png", repository.getLogoUrl(MediaType.MOVIE, 101))
    }

    @Test
    fun searchesTitlesAndPeople() = runBlocking {
        // Most popular first: the show, then the movie.
        assertEquals(listOf(203, 103), repository.search("paper").map { it.id })
        // A person's name finds the titles the person is known for.
        assertTrue(repository.search("whitlock").isEmpty())
        // Plain search finds no title by this name, while searchWithPeople adds the titles the
        // matching person is known for, here 101, 102 and 201.
        assertEquals(listOf(101, 102, 201), repository.searchWithPeople("whitlock").map { it.id })
    }

    @Test
    fun fetchesWhereATitleStreamsInTheRegion() = runBlocking {
        // Subscription, free and with-ads services in TMDB's display order; rent and buy left out.
        val movie = repository.getStreamingServices(MediaType.MOVIE, 101, "US")
        // For US, only Streamflix and Primeview are kept, in that order, from the title's entries.
        assertEquals(listOf("Streamflix", "Primeview"), movie.services.map { it.name })
        // Service logos use the w92 size, unlike the w500 used for posters and title logos.
        assertEquals(tmdb.imageBaseUrl + "w92/logo_streamflix.png", movie.services[0].logoUrl)
        // A lowercase region code still finds that region's services, here only Freecast.
        assertEquals(listOf("Freecast"), repository.getStreamingServices(MediaType.MOVIE, 101, "gb").services.map { it.name })
        // An empty region code still returns a list for the show rather than failing.
        assertEquals(listOf("Streamflix", "Freecast"), repository.getStreamingServices(MediaType.TV, 201, "").services.map { it.name })
        // A title with no services in the region gives an empty list, not an error.
        assertTrue(repository.getStreamingServices(MediaType.MOVIE, 102, "US").services.isEmpty())
    }

    companion object {
        /**
         * Set in startStandIns before any test runs; they are lateinit because a companion has no
         * constructor to fill them.
         */
        private lateinit var tmdb: TmdbServer
        private lateinit var addon: AddonServer

        @JvmStatic
        @BeforeClass
        fun startStandIns() {
            tmdb = TmdbServer.start()
            addon = AddonServer.start()
            // The properties are set once for the class, before any test asks the component for a
            // repository.
            System.setProperty("zenvaria.tmdb.url", tmdb.baseUrl)
            System.setProperty("zenvaria.tmdb.image.url", tmdb.imageBaseUrl)
            System.setProperty("zenvaria.tmdb.key", "stand-in-key")
        }

        @JvmStatic
        @AfterClass
        fun stopStandIns() {
            tmdb.stop()
            addon.stop()
        }
    }
}
