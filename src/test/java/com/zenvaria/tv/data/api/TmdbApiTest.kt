package com.zenvaria.tv.data.api

import androidx.test.core.app.ApplicationProvider
import com.zenvaria.tv.DaggerZenvariaApplication_HiltComponents_SingletonC.SingletonCImpl
import com.zenvaria.tv.StandIns
import com.zenvaria.tv.ZenvariaApplication
import com.zenvaria.tv.util.Constants
import kotlinx.coroutines.runBlocking
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException

/** The TMDB calls the app's jobs make, through the client the DI component creates, against stubs/tmdb. */
@RunWith(RobolectricTestRunner::class)
class TmdbApiTest {
    private lateinit var api: TmdbApi
    private lateinit var component: SingletonCImpl
    private val key get() = Constants.TMDB_API_KEY

    @Before fun setUp() {
        StandIns.tmdb()
        val app = ApplicationProvider.getApplicationContext<ZenvariaApplication>()
        component = app.generatedComponent() as SingletonCImpl
        api = component.tmdbApiProvider.get()
    }

    @Test fun trendingPagesInTheContentLanguage() = runBlocking {
        val first = api.getTrendingMovies(key, "de-DE", 1)
        val second = api.getTrendingMovies(key, "de-DE", 2)
        assertTrue(first.totalPages > 1)
        assertEquals(first.totalResults, first.results.size + second.results.size)
        val lights = (first.results + second.results).single { it.id == 101 }
        assertEquals("Hafenlichter" to "movie", lights.title to lights.mediaType)
        assertEquals("2024-05-10" to 1520, lights.releaseDate to lights.voteCount)
        assertTrue(api.getTrendingTv(key, "en-US", 1).results.all { it.name != null && it.firstAirDate != null })
    }

    @Test fun discoverAppliesTheAnimeAndKeywordFilters() = runBlocking {
        val anime = api.discoverTv(apiKey = key, language = "en-US", sortBy = "popularity.desc", genreId = "16",
            voteCountGte = 10, withGenres = "210024", firstAirDateGte = "2024-01-01", page = 1)
        assertEquals(listOf(203), anime.results.map { it.id })
        val byKeyword = api.discoverMovies(key, sortBy = "vote_average.desc", keywordId = "9840", language = "en-US", page = 1)
        assertEquals(listOf(103, 101), byKeyword.results.map { it.id })
        assertEquals(byKeyword.results.map { it.id }, api.discover(key, "vote_average.desc", "9840", "en-US", 1).results.map { it.id })
    }

    @Test fun searchAndFindResolveTitles() = runBlocking {
        val found = api.searchMulti(key, "paper", "en-US").results
        assertEquals(setOf("movie" to 103, "tv" to 203), found.map { it.mediaType to it.id }.toSet())
        assertEquals(listOf(201), api.findByExternalId("8000201", key, "tvdb_id").tvResults.map { it.id })
        assertEquals(listOf(102), api.findByExternalId("tt9000102", key, "imdb_id").movieResults.map { it.id })
    }

    @Test fun detailsCarryRatingsSeasonsIdsAndArtwork() = runBlocking {
        val movie = api.getMovieDetails(movieId = 101, apiKey = key, language = "en-US")
        assertEquals("tt9000101", movie.imdbId)
        val card = movie.toMediaItem()
        assertEquals(listOf("Harbor Lights", "2024", "1h 44m"), listOf(card.title, card.year, card.duration))
        val poster = component.okHttpClientProvider.get().newCall(Request.Builder().url(card.image).build()).execute()
        assertEquals("image/png", poster.use { it.header("Content-Type") })
        assertEquals("PG-13", movie.releaseDates!!.results.single { it.iso31661 == "US" }.releaseDates.first().certification)
        val show = api.getTvDetails(201, key, language = "en-US")
        assertEquals(listOf(1, 2), show.seasons.map { it.seasonNumber })
        assertEquals("TV-14", show.contentRatings!!.results.single { it.iso31661 == "US" }.rating)
        assertEquals(listOf("Departure", "The Missing Station", "Coupling"), api.getTvSeason(201, 1, key).episodes.map { it.name })
        assertEquals("tt9100202", api.getTvEpisodeExternalIds(201, 1, 2, key).imdbId)
        assertEquals(setOf("en", null), api.getMovieImages(101, key, "en,null").logos.map { it.iso6391 }.toSet())
        assertEquals("hl0trailer1", api.getMovieVideos(101, key, "en-US").results.mapNotNull(::mapVideo).single())
        assertEquals("12", api.getMovieReleaseDates(101, key).results.single { it.iso31661 == "DE" }.releaseDates.first().certification)
    }

    @Test fun unknownIdsFailWithTheirStatus() = runBlocking {
        val error = runCatching { api.getMovieDetails(999_999, key, "en-US") }.exceptionOrNull()
        assertEquals(404, (error as HttpException).code())
        // As EpisodeImdbId does: a failed lookup is a null id.
        assertNull(runCatching { api.getTvEpisodeExternalIds(201, 9, 9, key).imdbId }.getOrNull())
    }
}
