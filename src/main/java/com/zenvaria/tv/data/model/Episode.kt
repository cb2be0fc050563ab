package com.zenvaria.tv.data.model

/** Season/episode of a show, in catalog (TMDB) numbering and in the numbering shown to users. */
data class EpisodeIdentity(
    val tmdbSeason: Int,
    val tmdbEpisode: Int,
    val displaySeason: Int = tmdbSeason,
    val displayEpisode: Int = tmdbEpisode
)

/**
 * One episode of a show. [seasonNumber]/[episodeNumber] are the numbers shown; the TMDB numbers
 * differ only where a show is restructured (anime seasons).
 */
data class Episode(
    val id: Int = 0,
    val seasonNumber: Int = 0,
    val episodeNumber: Int = 0,
    val tmdbSeasonNumber: Int = seasonNumber,
    val tmdbEpisodeNumber: Int = episodeNumber,
    val name: String = "",
    val overview: String = "",
    val stillPath: String? = null,
    val airDate: String? = null,
    val imdbRating: String = "",
    val isWatched: Boolean = false
) {
    val identity: EpisodeIdentity
        get() = EpisodeIdentity(tmdbSeasonNumber, tmdbEpisodeNumber, seasonNumber, episodeNumber)
}
