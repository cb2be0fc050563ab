package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.TmdbApi
import com.zenvaria.tv.data.api.toMediaItem
import com.zenvaria.tv.data.model.CalendarRelease
import com.zenvaria.tv.data.model.MediaType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext
import java.time.LocalDate

/**
 * The releases of the titles on the profile's watchlist: a movie's release date and the air date
 * of each episode of a show's latest seasons, read from TMDB.
 */
class ReleaseCalendarRepository(
    private val tmdbApi: TmdbApi,
    private val watchlistRepository: WatchlistRepository,
    private val mediaRepository: MediaRepository,
) {
    /** How the viewed-at time of a title read from a home server meets the one already stored. */
    object TitleRead {
        /**
         * The later of the two times; a home-server value of 0 or less means "never viewed there"
         * and keeps [current].
         */
        @JvmStatic
        fun mergeViewedAt(plexViewedAt: Long, current: Long): Long =
            if (plexViewedAt <= 0L) current else maxOf(plexViewedAt, current)
    }

    /** Every release of the watchlist's titles, by date; titles that fail to load are left out. */
    suspend fun getReleases(): List<CalendarRelease> = withContext(Dispatchers.IO) {
        val entries = watchlistRepository.getWatchlist()
        val slots = Semaphore(4)
        coroutineScope {
            entries.map { entry ->
                async {
                    slots.withPermit {
                        runCatching {
                            when (entry.mediaType) {
                                MediaType.MOVIE -> movieReleases(entry.tmdbId)
                                MediaType.TV -> showReleases(entry.tmdbId)
                            }
                        }.getOrDefault(emptyList())
                    }
                }
            }.awaitAll()
        }.flatten().sortedWith(compareBy<CalendarRelease> { it.date }.thenBy { it.media.title })
    }

    private suspend fun movieReleases(id: Int): List<CalendarRelease> {
        val details = tmdbApi.getMovieDetails(id, mediaRepository.apiKey, mediaRepository.contentLanguage, appendToResponse = null)
        val date = parseDate(details.releaseDate) ?: return emptyList()
        return listOf(CalendarRelease(media = details.toMediaItem(), date = date))
    }

    private suspend fun showReleases(id: Int): List<CalendarRelease> {
        val details = tmdbApi.getTvDetails(id, mediaRepository.apiKey, mediaRepository.contentLanguage, appendToResponse = null)
        val media = details.toMediaItem()
        val seasons = details.seasons.map { it.seasonNumber }.filter { it > 0 }.sorted().takeLast(LATEST_SEASONS)
        return readSeasons(id, seasons).flatMap { season ->
            season.episodes.mapNotNull { episode ->
                val date = parseDate(episode.airDate) ?: return@mapNotNull null
                CalendarRelease(
                    media = media,
                    date = date,
                    seasonNumber = season.seasonNumber,
                    episodeNumber = episode.episodeNumber,
                    episodeTitle = episode.name
                )
            }
        }
    }

    private suspend fun readSeasons(tvId: Int, seasons: List<Int>) = seasons.mapNotNull { number ->
        runCatching { tmdbApi.getTvSeason(tvId, number, mediaRepository.apiKey, mediaRepository.contentLanguage) }.getOrNull()
    }

    private fun parseDate(value: String?): LocalDate? =
        value?.takeIf { it.length >= 10 }?.let { runCatching { LocalDate.parse(it.take(10)) }.getOrNull() }

    private companion object {
        /** Only the newest seasons of a show carry releases worth a calendar. */
        const val LATEST_SEASONS = 2
    }
}
