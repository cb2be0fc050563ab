package com.zenvaria.tv.data.repository

import android.net.Uri

/**
 * What a "Continue watching" program on the TV launcher opens: the details of a title, at a
 * season and episode for a show. Carried in the program's intent as a URI.
 */
data class LauncherContinueWatchingRequest(
    val mediaType: String,
    val mediaId: Int,
    val season: Int? = null,
    val episode: Int? = null
) {
    fun toUri(): Uri = Uri.Builder()
        .scheme(SCHEME)
        .authority(AUTHORITY)
        .appendPath(mediaType)
        .appendPath(mediaId.toString())
        .apply {
            season?.let { appendQueryParameter("season", it.toString()) }
            episode?.let { appendQueryParameter("episode", it.toString()) }
        }
        .build()

    companion object {
        private const val SCHEME = "zenvaria"
        private const val AUTHORITY = "continue-watching"

        /** The request in a launcher intent's URI, or null for any other URI. */
        fun fromUri(uri: Uri?): LauncherContinueWatchingRequest? {
            if (uri == null || uri.scheme != SCHEME || uri.authority != AUTHORITY) return null
            val segments = uri.pathSegments
            val type = segments.getOrNull(0)?.takeIf { it == "movie" || it == "tv" } ?: return null
            val id = segments.getOrNull(1)?.toIntOrNull() ?: return null
            return LauncherContinueWatchingRequest(
                type, id, uri.getQueryParameter("season")?.toIntOrNull(), uri.getQueryParameter("episode")?.toIntOrNull()
            )
        }

        fun forItem(item: ContinueWatchingItem) = LauncherContinueWatchingRequest(
            if (item.mediaType == com.zenvaria.tv.data.model.MediaType.MOVIE) "movie" else "tv", item.id, item.season, item.episode
        )
    }
}
