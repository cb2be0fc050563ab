/*
 * Defines every navigation destination as a Screen with the route pattern the NavHost registers,
 * plus createRoute builders that fill that pattern. Path arguments are put in the path directly,
 * while optional query arguments go through query, which drops nulls and Uri-encodes the values. A
 * builder and the pattern beside it must use the same argument names, because the NavHost reads
 * values back by those names.
 */
package com.zenvaria.tv.navigation

import android.net.Uri
import com.zenvaria.tv.data.model.MediaType

/** The app's destinations; [route] is the pattern the NavHost registers. */
sealed class Screen(val route: String) {
    /**
     * These routes take no arguments, so the route itself is what navigate is given.
     */
    data object ProfileSelection : Screen("profile_selection")
    data object Login : Screen("login")
    data object Home : Screen("home")
    data object Search : Screen("search")
    data object Watchlist : Screen("watchlist")
    data object ReleaseCalendar : Screen("release_calendar")
    data object TelegramSettings : Screen("telegram_settings")

    /**
     * BASE is the bare route the bottom bar and navigateMain use, and it matches this pattern
     * because both arguments are optional.
     */
    data object Tv : Screen("tv?categoryId={categoryId}&streamId={streamId}") {
        const val BASE = "tv"
        fun createRoute(categoryId: String? = null, streamId: String? = null): String =
            query(BASE, "categoryId" to categoryId, "streamId" to streamId)
    }

    /**
     * The two install arguments tell navigateMain which Settings entries to drop.
     */
    data object Settings : Screen("settings?initialSection={initialSection}&installAddonUrl={installAddonUrl}&installPackUrl={installPackUrl}") {
        const val BASE = "settings"
        fun createRoute(initialSection: String? = null, installAddonUrl: String? = null, installPackUrl: String? = null): String =
            query(BASE, "initialSection" to initialSection, "installAddonUrl" to installAddonUrl, "installPackUrl" to installPackUrl)
    }

    /**
     * mediaType and mediaId are path segments, and season and episode are optional query values.
     */
    data object Details : Screen("details/{mediaType}/{mediaId}?season={season}&episode={episode}") {
        fun createRoute(mediaType: String, mediaId: Int, season: Int? = null, episode: Int? = null): String =
            query("details/$mediaType/$mediaId", "season" to season?.toString(), "episode" to episode?.toString())

        /**
         * This overload lowercases the enum name, turning MediaType.TV into "tv".
         */
        fun createRoute(mediaType: MediaType, mediaId: Int, season: Int? = null, episode: Int? = null): String =
            createRoute(mediaType.name.lowercase(), mediaId, season, episode)
    }

    /**
     * The id is encoded as one path segment, so "a b" becomes category/a%20b.
     */
    data object Category : Screen("category/{categoryId}") {
        fun createRoute(categoryId: String) = "category/${Uri.encode(categoryId)}"
    }

    data object Collection : Screen("collection/{collectionId}") {
        fun createRoute(collectionId: String) = "collection/${Uri.encode(collectionId)}"
    }

    /**
     * A route is built with only the non-null optional values.
     */
    data object Player : Screen("player/{mediaType}/{mediaId}?season={season}&episode={episode}&streamUrl={streamUrl}&addonId={addonId}&sourceName={sourceName}&bingeGroup={bingeGroup}") {
        fun createRoute(
            mediaType: String, mediaId: Int, season: Int? = null, episode: Int? = null, streamUrl: String? = null,
            addonId: String? = null, sourceName: String? = null, bingeGroup: String? = null,
        ): String = query(
            "player/$mediaType/$mediaId", "season" to season?.toString(), "episode" to episode?.toString(), "streamUrl" to streamUrl,
            "addonId" to addonId, "sourceName" to sourceName, "bingeGroup" to bingeGroup,
        )
    }

    companion object {
        /** [base] with the non-null [args] as an encoded query string. */
        private fun query(base: String, vararg args: Pair<String, String?>): String {
            // Null values are dropped, which leaves their NavHost defaults as null.
            val present = args.filter { it.second != null }
            if (present.isEmpty()) return base
            // Only values are encoded. Example: ("season" to "2", "episode" to null) on
            // details/tv/42 gives details/tv/42?season=2.
            return base + "?" + present.joinToString("&") { (k, v) -> "$k=${Uri.encode(v)}" }
        }
    }
}
