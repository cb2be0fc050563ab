package com.zenvaria.tv.util

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's fixed values. Each outside service's base address (and each key the app sends) is a
 * setting: the system property named beside it wins, then the value stored under the same name
 * (without the `zenvaria.` prefix) in the [PREFS_NAME] preferences, then the built-in value. So
 * runs and tests can point the app at a server on this machine.
 */
object Constants {
    const val PREFS_NAME = "service_settings"

    val TMDB_BASE_URL: String get() = setting("zenvaria.tmdb.url", "https://api.themoviedb.org/3/")
    val TMDB_IMAGE_BASE_URL: String get() = setting("zenvaria.tmdb.image.url", "https://image.tmdb.org/t/p/")
    val TMDB_API_KEY: String get() = setting("zenvaria.tmdb.key", "")
    val TRAKT_BASE_URL: String get() = setting("zenvaria.trakt.url", "https://api.trakt.tv/")
    val TRAKT_CLIENT_ID: String get() = setting("zenvaria.trakt.client", "")
    val TRAKT_CLIENT_SECRET: String get() = setting("zenvaria.trakt.secret", "")
    val MDBLIST_BASE_URL: String get() = setting("zenvaria.mdblist.url", "https://api.mdblist.com/")
    val SIMKL_BASE_URL: String get() = setting("zenvaria.simkl.url", "https://api.simkl.com/")
    val SIMKL_CLIENT_ID: String get() = setting("zenvaria.simkl.client", "")
    /** Kitsu's anime API, which maps a series to the anime ids addons of the kitsu family take. */
    val KITSU_BASE_URL: String get() = setting("zenvaria.kitsu.url", "https://kitsu.io/api/edge/")
    val YOUTUBE_BASE_URL: String get() = setting("zenvaria.youtube.url", "https://www.youtube.com/")
    /** The sports data service (fixtures with their TV broadcasters) of the live TV sports guide. */
    val SPORTS_DATA_BASE_URL: String get() = setting("zenvaria.sportsdata.url", "https://www.thesportsdb.com/api/v1/json/3/")
    /** Discord's API, for rich presence. */
    val DISCORD_BASE_URL: String get() = setting("zenvaria.discord.url", "https://discord.com/")
    /** The cloud account (Supabase) project; no built-in value, so it is off until set. */
    val SUPABASE_URL: String get() = setting("zenvaria.supabase.url", "")
    val SUPABASE_ANON_KEY: String get() = setting("zenvaria.supabase.key", "")
    /** The feed of app releases; no built-in value, so update checks find nothing until set. */
    val APP_UPDATE_URL: String get() = setting("zenvaria.update.url", "")
    /** The address phone sign-in (QR pairing) listens on; empty means the TV's own local address. */
    val QR_PAIRING_HOST: String get() = setting("zenvaria.qr.host", "")
    /** The AI services subtitle translation calls (Groq, Gemini); without a key a model is off. */
    val GROQ_BASE_URL: String get() = setting("zenvaria.groq.url", "https://api.groq.com/")
    val GROQ_API_KEY: String get() = setting("zenvaria.groq.key", "")
    val GEMINI_BASE_URL: String get() = setting("zenvaria.gemini.url", "https://generativelanguage.googleapis.com/")
    val GEMINI_API_KEY: String get() = setting("zenvaria.gemini.key", "")
    /** The speech recognition service subtitle sync by listening asks; without a key it listens on the device. */
    val ASR_BASE_URL: String get() = setting("zenvaria.asr.url", "https://speech.googleapis.com/")
    val ASR_API_KEY: String get() = setting("zenvaria.asr.key", "")
    /** The skip-interval service the player asks for an episode's intro/outro; none until set. */
    val SKIP_SERVICE_URL: String get() = setting("zenvaria.skip.url", "")

    @Volatile
    private var stored: SharedPreferences? = null

    /** Makes the stored settings readable; the app calls it once at start. */
    fun init(context: Context) {
        stored = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    private fun setting(property: String, default: String): String =
        System.getProperty(property)?.takeIf { it.isNotBlank() }
            ?: stored?.getString(property.removePrefix("zenvaria."), null)?.takeIf { it.isNotBlank() }
            ?: default
}
