package com.zenvaria.tv.util

/**
 * The app's fixed values. Each outside service's base address (and the TMDB key) is a setting:
 * the system property named beside it overrides the built-in value, so runs and tests can point
 * the app at a server on this machine.
 */
object Constants {
    val TMDB_BASE_URL: String get() = setting("zenvaria.tmdb.url", "https://api.themoviedb.org/3/")
    val TMDB_API_KEY: String get() = setting("zenvaria.tmdb.key", "")
    val TRAKT_BASE_URL: String get() = setting("zenvaria.trakt.url", "https://api.trakt.tv/")
    val MDBLIST_BASE_URL: String get() = setting("zenvaria.mdblist.url", "https://api.mdblist.com/")
    val SIMKL_BASE_URL: String get() = setting("zenvaria.simkl.url", "https://api.simkl.com/")
    val YOUTUBE_BASE_URL: String get() = setting("zenvaria.youtube.url", "https://www.youtube.com/")

    private fun setting(property: String, default: String): String =
        System.getProperty(property)?.takeIf { it.isNotBlank() } ?: default
}
