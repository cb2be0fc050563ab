/*
 * Signs in to media servers that answer /System/Info/Public, /Users/AuthenticateByName and
 * /Users/{id}/Items, saves each sign-in as a connection in a JSON list under a SharedPreferences
 * key tied to the active profile, and reads their libraries a page at a time. connect and
 * disconnect rewrite the whole list that getConnections returns, and libraryPage picks one stored
 * connection and sends its access token in the header that authorization builds. Every request
 * goes through execute, which throws on a non-2xx answer, so connect returns a failed Result while
 * libraryPage lets the exception through. The companion ranks and trims the addresses of Plex-type
 * resource devices.
 */
package com.zenvaria.tv.data.repository

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.zenvaria.tv.data.model.MediaType
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/** One library entry of a connected home server, with the ids that map it to TMDB. */
data class HomeServerCatalogItem(
    val serverId: String,
    val itemId: String,
    val title: String,
    val mediaType: MediaType,
    val year: Int?,
    val tmdbId: Int?,
    val imdbId: String?
)

/**
 * Signs in to the user's home media servers (Jellyfin/Emby protocol), keeps the connections of
 * each profile, and pages their libraries.
 */
@Singleton
class HomeServerRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val okHttpClient: OkHttpClient,
    private val profileManager: ProfileManager
) {
    data class HomeServerConnection(
        val serverId: String,
        val serverUrl: String,
        val displayName: String,
        val userName: String,
        val userId: String,
        val accessToken: String
    )

    data class LibraryPage(val items: List<HomeServerCatalogItem>, val total: Int)

    /** A way to reach a device listed in a Plex-type resource directory. */
    data class PlexResourceConnection(
        val uri: String,
        val local: Boolean,
        val relay: Boolean
    )

    data class PlexResourceDevice(
        val name: String,
        val provides: String,
        val connections: List<PlexResourceConnection>?
    )

    private val gson = Gson()
    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    /**
     * Gson needs this reflected List<HomeServerConnection> type to rebuild the element class of
     * the stored list.
     */
    private val connectionListType = object : TypeToken<List<HomeServerConnection>>() {}.type

    /** The connections of the active profile, in the order they were added. */
    fun getConnections(): List<HomeServerConnection> {
        val raw = prefs.getString(connectionsKey(), null) ?: return emptyList()
        // A missing key and JSON that no longer parses both give an empty list, and the next save
        // overwrites the stored value.
        return runCatching { gson.fromJson<List<HomeServerConnection>>(raw, connectionListType) }
            .getOrNull().orEmpty()
    }

    /**
     * Signs in to [serverUrl] as [userName] and stores the connection for the active profile,
     * replacing an earlier connection to the same server. A blank [displayName] takes the
     * server's own name.
     */
    @JvmName("connect_yxL6bBk")
    suspend fun connect(
        serverUrl: String,
        userName: String,
        password: String,
        displayName: String
    ): Result<HomeServerConnection> = withContext(Dispatchers.IO) {
        // Every failure below, including the require and any JSON field the server leaves out,
        // ends as Result.failure instead of a thrown exception.
        runCatching {
            val base = serverUrl.trim().trimEnd('/')
            require(base.startsWith("http://") || base.startsWith("https://")) { "Invalid server address: $serverUrl" }
            // The public info call needs no token; its Id is the fallback server id and its
            // ServerName the fallback display name.
            val info = getJson("$base/System/Info/Public", token = null)
            val body = gson.toJson(mapOf("Username" to userName, "Pw" to password))
                .toRequestBody(JSON)
            val auth = execute(
                Request.Builder().url("$base/Users/AuthenticateByName")
                    .header("Authorization", authorization(token = null))
                    .post(body)
                    .build()
            )
            val connection = HomeServerConnection(
                serverId = auth.get("ServerId")?.asString ?: info.get("Id").asString,
                serverUrl = base,
                displayName = displayName.ifBlank { info.get("ServerName")?.asString ?: base },
                userName = auth.getAsJsonObject("User").get("Name").asString,
                userId = auth.getAsJsonObject("User").get("Id").asString,
                accessToken = auth.get("AccessToken").asString
            )
            // Any older connection with the same base address is dropped and the new one goes to
            // the end of the list.
            saveConnections(getConnections().filterNot { it.serverUrl == base } + connection)
            connection
        }
    }

    /**
     * Only the active profile's list changes; another profile keeps its own connection to the same
     * server.
     */
    fun disconnect(serverId: String) {
        saveConnections(getConnections().filterNot { it.serverId == serverId })
    }

    /**
     * One page of movies and shows from the server [serverId] (or the first connection when it is
     * null), sorted by name.
     */
    suspend fun libraryPage(serverId: String?, offset: Int, limit: Int): LibraryPage = withContext(Dispatchers.IO) {
        // With no stored connection, or none with that id, the page is empty with a total of 0 and
        // no request is made.
        val connection = getConnections().firstOrNull { serverId == null || it.serverId == serverId }
            ?: return@withContext LibraryPage(emptyList(), 0)
        val json = getJson(
            "${connection.serverUrl}/Users/${connection.userId}/Items?Recursive=true" +
                "&IncludeItemTypes=Movie,Series&Fields=ProviderIds&SortBy=SortName" +
                "&StartIndex=$offset&Limit=$limit",
            token = connection.accessToken
        )
        // Entries of any other type are skipped, so a page can hold fewer items than limit.
        val items = json.getAsJsonArray("Items").mapNotNull { element ->
            val obj = element.asJsonObject
            val type = when (obj.get("Type")?.asString) {
                "Movie" -> MediaType.MOVIE
                "Series" -> MediaType.TV
                else -> return@mapNotNull null
            }
            // ProviderIds may be absent; the TMDB id is kept only when it parses as an integer.
            val ids = obj.getAsJsonObject("ProviderIds")
            HomeServerCatalogItem(
                serverId = connection.serverId,
                itemId = obj.get("Id").asString,
                title = obj.get("Name")?.asString.orEmpty(),
                mediaType = type,
                year = obj.get("ProductionYear")?.takeUnless { it.isJsonNull }?.asInt,
                tmdbId = ids?.get("Tmdb")?.asString?.toIntOrNull(),
                imdbId = ids?.get("Imdb")?.asString
            )
        }
        // TotalRecordCount counts the server's whole result, not this page; without it the size of
        // this page is used.
        LibraryPage(items, json.get("TotalRecordCount")?.asInt ?: items.size)
    }

    private fun getJson(url: String, token: String?): JsonObject =
        execute(Request.Builder().url(url).header("Authorization", authorization(token)).get().build())

    /**
     * The body is read before the status check, inside use, so the response is closed either way;
     * a non-2xx code throws with the request path only, and a body that is not a JSON object
     * throws from the parser.
     */
    private fun execute(request: Request): JsonObject =
        okHttpClient.newCall(request).execute().use { response ->
            val text = response.body?.string().orEmpty()
            if (!response.isSuccessful) error("Home server answered ${response.code} for ${request.url.encodedPath}")
            JsonParser.parseString(text).asJsonObject
        }

    /**
     * With token "abc" the header ends in , Token="abc"; without a token (the public info and
     * sign-in calls) it has no Token part.
     */
    private fun authorization(token: String?): String =
        "MediaBrowser Client=\"Zenvaria TV\", Device=\"Android TV\", DeviceId=\"${deviceId()}\", Version=\"1.0\"" +
            (token?.let { ", Token=\"$it\"" } ?: "")

    /**
     * Created once and kept in the same preferences file under one key, so every request from this
     * install, in any profile, sends the same DeviceId.
     */
    private fun deviceId(): String =
        prefs.getString(KEY_DEVICE_ID, null) ?: java.util.UUID.randomUUID().toString().also {
            prefs.edit().putString(KEY_DEVICE_ID, it).apply()
        }

    private fun saveConnections(connections: List<HomeServerConnection>) {
        prefs.edit().putString(connectionsKey(), gson.toJson(connections)).apply()
    }

    /**
     * Read on each call, so after a profile switch reads and writes go to that profile's key, for
     * example connections_p1 for profile id p1.
     */
    private fun connectionsKey(): String = "connections_" + profileManager.getProfileIdSync()

    companion object {
        private const val PREFS_NAME = "home_servers"
        private const val KEY_DEVICE_ID = "device_id"
        private val JSON = "application/json".toMediaType()

        /** Lower sorts first: local addresses, then direct remote ones, relays last. */
        @JvmStatic
        fun connectionPriority(connection: PlexResourceConnection): Int = when {
            // A local address ranks 0 even when it is also marked as a relay; sorting by this
            // gives local, then direct remote, then relayed addresses.
            connection.local -> 0
            !connection.relay -> 1
            else -> 2
        }

        // Trailing slashes are removed so a path can be appended after a single slash.
        @JvmStatic
        fun connectionUri(connection: PlexResourceConnection): String = connection.uri.trimEnd('/')

        // A device whose connections list is null gives an empty list.
        @JvmStatic
        fun deviceConnections(device: PlexResourceDevice): List<PlexResourceConnection> =
            device.connections.orEmpty()
    }
}
