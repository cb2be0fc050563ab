package com.zenvaria.tv.navigation

/**
 * A partner app asks to open a title: by TMDB id, or by IMDb id that still needs resolving.
 * [mediaType] is "movie" or "tv".
 */
data class PartnerOpenRequest(
    val mediaType: String,
    val tmdbId: Int? = null,
    val imdbId: String? = null,
    val season: Int? = null,
    val episode: Int? = null
)

/** Where a resolved partner request leads: the details of [mediaId]. */
data class PartnerOpenTarget(
    val mediaType: String,
    val mediaId: Int,
    val season: Int? = null,
    val episode: Int? = null
)

/** A partner request waiting until navigation is ready. */
data class PendingPartnerOpenLink(val request: PartnerOpenRequest)
