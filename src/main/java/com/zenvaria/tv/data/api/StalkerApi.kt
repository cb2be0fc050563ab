/*
 * Client for Stalker/MAG IPTV portals built on raw OkHttp requests and Gson trees. handshake must
 * run first: it gets a token for the MAC and calls get_profile, and the StalkerSession it returns
 * then feeds every other call. All requests go through the private call, which builds the
 * load-script address with loadUrl, sends the MAC cookie and the bearer token, and returns the js
 * member of the answer. The public methods pick fields out of that tree, skip entries without an
 * id, and turn missing numbers into null or 0.
 */
package com.zenvaria.tv.data.api

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Stalker (MAG) middleware portals, at the address the user types (`http://host/c/` or
 * `http://host/stalker_portal/c/`). Every call is a GET of the portal's load script with
 * `type`/`action` and the MAC in a cookie; answers are wrapped in `{"js": …}`.
 */
class StalkerApi(private val client: OkHttpClient) {

    data class StalkerCategory(val id: String, val title: String)

    data class StalkerChannel(
        val id: String,
        val name: String,
        val cmd: String,
        val genreId: String?,
        val logo: String?,
        val number: Int?
    )

    data class StalkerSession(val portalUrl: String, val mac: String, val token: String)

    /** One page of `get_ordered_list`: its raw items and the portal's paging figures. */
    data class StalkerPage(val items: List<JsonObject>, val totalItems: Int, val maxPageItems: Int)

    suspend fun handshake(portalUrl: String, mac: String): StalkerSession {
        val js = call(portalUrl, mac, null, "stb", "handshake", emptyMap())
        /**
         * A token that is missing, not readable from an object, or blank aborts with IOException
         * before any session exists.
         */
        val token = js.asObjectOrNull()?.get("token")?.asString?.takeIf { it.isNotBlank() }
            ?: throw IOException("Stalker handshake gave no token")
        val session = StalkerSession(portalUrl, mac, token)
        /**
         * The answer to get_profile is discarded, but the call is made with the new token before
         * the session is returned, so a failure there fails the handshake.
         */
        call(portalUrl, mac, token, "stb", "get_profile", emptyMap())
        return session
    }

    /** Live TV categories. */
    suspend fun getGenres(session: StalkerSession): List<StalkerCategory> =
        categories(call(session, "itv", "get_genres"))

    /** VOD ([type] "vod") or series ([type] "series") categories. */
    suspend fun getCategories(session: StalkerSession, type: String): List<StalkerCategory> =
        categories(call(session, type, "get_categories"))

    suspend fun getChannels(session: StalkerSession): List<StalkerChannel> {
        val js = call(session, "itv", "get_all_channels").asObjectOrNull()
        // Channels without an id are dropped. Other missing fields become empty strings or null,
        // and a non-numeric number becomes null.
        return js?.getAsJsonArray("data").orEmptyObjects().mapNotNull { o ->
            val id = o.str("id") ?: return@mapNotNull null
            StalkerChannel(
                id = id,
                name = o.str("name").orEmpty(),
                cmd = o.str("cmd").orEmpty(),
                genreId = o.str("tv_genre_id"),
                logo = o.str("logo")?.takeIf { it.isNotBlank() },
                number = o.str("number")?.toIntOrNull()
            )
        }
    }

    suspend fun getOrderedList(session: StalkerSession, type: String, categoryId: String, page: Int): StalkerPage {
        val js = call(session, type, "get_ordered_list", mapOf("category" to categoryId, "p" to page.toString()))
            .asObjectOrNull()
        // totalItems and maxPageItems default to 0 when they are missing or not numeric. A missing
        // data array gives an empty page.
        return StalkerPage(
            items = js?.getAsJsonArray("data").orEmptyObjects(),
            totalItems = js?.str("total_items")?.toIntOrNull() ?: 0,
            maxPageItems = js?.str("max_page_items")?.toIntOrNull() ?: 0
        )
    }

    /** The playable URL for an item's `cmd` (the portal may answer "ffmpeg http://…"). */
    suspend fun createLink(session: StalkerSession, type: String, cmd: String): String? {
        val js = call(session, type, "create_link", mapOf("cmd" to cmd)).asObjectOrNull()
        // Keeps the text after the first space, so "ffmpeg" followed by an address gives the
        // address, and a bare address with no space is kept whole. Anything that doesn't then
        // start with http gives null.
        return js?.str("cmd")?.substringAfter(' ')?.trim()?.takeIf { it.startsWith("http") }
    }

    private suspend fun call(session: StalkerSession, type: String, action: String, params: Map<String, String> = emptyMap()) =
        call(session.portalUrl, session.mac, session.token, type, action, params)

    private suspend fun call(
        portalUrl: String,
        mac: String,
        token: String?,
        type: String,
        action: String,
        params: Map<String, String>
    ): JsonElement = withContext(Dispatchers.IO) {
        val url = loadUrl(portalUrl).newBuilder()
            .addQueryParameter("type", type)
            .addQueryParameter("action", action)
            .apply { params.forEach { (k, v) -> addQueryParameter(k, v) } }
            .addQueryParameter("JsHttpRequest", "1-xml")
            .build()
        // Each request presents itself as a MAG box: the MAC in a cookie with fixed language and
        // UTC timezone, and a MAG200 user agent. Authorization is added only once a token exists,
        // so the handshake goes without it.
        val request = Request.Builder().url(url)
            .header("Cookie", "mac=$mac; stb_lang=en; timezone=UTC")
            .header("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) MAG200 stbapp")
            .apply { if (token != null) header("Authorization", "Bearer $token") }
            .build()
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("Stalker $action: HTTP ${response.code}")
            val body = response.body?.string().orEmpty()
            // A body that isn't JSON and an answer without a js member both raise IOException, so
            // callers receive only the unwrapped payload.
            val root = runCatching { JsonParser.parseString(body) }.getOrNull()
            root?.asObjectOrNull()?.get("js") ?: throw IOException("Stalker $action: no js in answer")
        }
    }

    /**
     * An answer that isn't an array gives an empty list. Entries without an id are skipped, and a
     * missing title becomes empty.
     */
    private fun categories(js: JsonElement): List<StalkerCategory> =
        (if (js.isJsonArray) js.asJsonArray else null).orEmptyObjects().mapNotNull { o ->
            val id = o.str("id") ?: return@mapNotNull null
            StalkerCategory(id, o.str("title").orEmpty())
        }

    companion object {
        /** `http://h/c/` → `http://h/portal.php`; `http://h/stalker_portal/c/` → `…/stalker_portal/server/load.php`. */
        fun loadUrl(portalUrl: String): HttpUrl {
            // An address already ending in .php is used as given, query included. A string that
            // isn't an http or https URL makes toHttpUrl throw IllegalArgumentException.
            val url = portalUrl.trim().toHttpUrl()
            if (url.encodedPath.endsWith(".php")) return url
            // Scheme, host and port are kept while path and query are dropped. A path containing
            // /stalker_portal then maps to /stalker_portal/server/load.php, and any other path
            // maps to /portal.php.
            val root = url.newBuilder().encodedPath("/").query(null).build()
            return if (url.encodedPath.contains("/stalker_portal")) {
                root.newBuilder().addPathSegments("stalker_portal/server/load.php").build()
            } else {
                root.newBuilder().addPathSegment("portal.php").build()
            }
        }

        private fun JsonElement.asObjectOrNull(): JsonObject? = if (isJsonObject) asJsonObject else null

        /**
         * Objects, arrays and JSON null read as null, and numbers come back in their string form.
         */
        private fun JsonObject.str(key: String): String? =
            get(key)?.takeIf { it.isJsonPrimitive }?.asString

        private fun com.google.gson.JsonArray?.orEmptyObjects(): List<JsonObject> =
            this?.filter { it.isJsonObject }?.map { it.asJsonObject }.orEmpty()
    }
}
