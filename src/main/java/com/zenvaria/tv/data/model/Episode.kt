package com.zenvaria.tv.data.model

/** Season/episode of a show, in catalog (TMDB) numbering and in the numbering shown to users. */
data class EpisodeIdentity(
    val season: Int,
    val episode: Int,
    val displaySeason: Int = season,
    val displayEpisode: Int = episode
)

/** One episode of a show. */
data class Episode(
    val id: Int = 0,
    val seasonNumber: Int = 0,
    val episodeNumber: Int = 0,
    val name: String = "",
    val overview: String = "",
    val stillPath: String? = null,
    val airDate: String? = null,
    val imdbRating: String = "",
    val isWatched: Boolean = false
) {
    val identity: EpisodeIdentity
        get() = EpisodeIdentity(seasonNumber, episodeNumber)
}
