package com.zenvaria.tv.data.repository

import android.content.Context
import androidx.annotation.StringRes
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.data.model.CatalogKind
import com.zenvaria.tv.data.model.CatalogSourceType
import com.zenvaria.tv.util.getSettingsDataStore
import dagger.hilt.android.qualifiers.ApplicationContext
import java.lang.reflect.Type
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import org.json.JSONObject

/** A catalog edit that was refused; [messageRes] says why. */
class CatalogException(
    @StringRes val messageRes: Int,
    val formatArgs: List<Any> = emptyList()
) : Exception()

/** The videos of a profile's YouTube collection, stored as JSON in the catalog's sourceRef. */
object YouTubeCollection {
    data class Video(val id: String, val title: String)

    private val gson = Gson()

    fun decode(raw: String?): List<Video> {
        if (raw.isNullOrBlank()) return emptyList()
        return runCatching {
            JsonParser.parseString(raw).asJsonArray.mapNotNull { element ->
                val obj = element.asJsonObject
                val id = obj.get("id")?.asString?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
                Video(id, obj.get("title")?.asString.orEmpty())
            }
        }.getOrDefault(emptyList())
    }

    fun encode(videos: List<Video>): String = gson.toJson(videos)
}

/**
 * The catalog fields that sync with the cloud account. For each field the store keeps the time of
 * the last local edit and the value and time of the last remote copy applied (the baseline), so a
 * merge can tell a local edit newer than the remote one.
 */
object CatalogCloudFields {
    val fields: List<String> = listOf("catalogsByProfile", "hiddenCatalogsByProfile")

    fun localEditKey(profileId: String, field: String) = longPreferencesKey("${field}_${profileId}_local_at")
    private fun remoteValueKey(profileId: String, field: String) = stringPreferencesKey("${field}_${profileId}_remote")
    private fun remoteTimeKey(profileId: String, field: String) = longPreferencesKey("${field}_${profileId}_remote_at")

    /** True when the field was edited here after the remote copy in [timestamps] was written. */
    fun isNewerLocal(store: MutablePreferences, profileId: String, field: String, timestamps: JSONObject): Boolean {
        val localAt = store[localEditKey(profileId, field)] ?: return false
        val remoteAt = timestamps.optLong(field, 0L)
        return localAt > remoteAt
    }

    fun recordRemote(store: MutablePreferences, profileId: String, field: String, value: String, timestamps: JSONObject) {
        store[remoteValueKey(profileId, field)] = value
        store[remoteTimeKey(profileId, field)] = timestamps.optLong(field, System.currentTimeMillis())
        store.remove(localEditKey(profileId, field))
    }

    fun hasBaseline(store: MutablePreferences, profileId: String, field: String): Boolean =
        store[remoteValueKey(profileId, field)] != null
}

/**
 * The catalogs (home rows) of each profile: the preinstalled rows plus the ones the user adds,
 * stored in the settings DataStore and merged with the cloud copy.
 */
@Singleton
class CatalogRepository @Inject constructor(
    @ApplicationContext internal val context: Context,
    internal val profileManager: ProfileManager,
    internal val okHttpClient: OkHttpClient
) {
    internal val gson = Gson()
    internal val hiddenListType: Type = object : TypeToken<List<String>>() {}.type

    fun observeCatalogs(profileId: String = profileManager.getProfileIdSync()): Flow<List<CatalogConfig>> =
        observeCatalogsTransform(profileId)

    suspend fun getCatalogs(profileId: String = profileManager.getProfileIdSync()): List<CatalogConfig> =
        readCatalogsFromPrefs(profileId, context.getSettingsDataStore().data.first())

    /**
     * Saves [catalogs] for [profileId]; with [expected] (the settings the list was made from) the
     * save is refused and false returned when another edit changed them meanwhile.
     */
    suspend fun saveCatalogs(
        catalogs: List<CatalogConfig>,
        profileId: String = profileManager.getProfileIdSync(),
        expected: Preferences? = null
    ): Boolean {
        val saved = Ref.BooleanRef()
        val sanitized = sanitizeCollectionCatalogs(catalogs)
        context.getSettingsDataStore().edit { store ->
            saveCatalogsBody(store, expected, profileId, sanitized, saved)
        }
        return saved.element
    }

    /** Adds a video to the profile's YouTube collection, creating the collection when needed. */
    suspend fun addYouTubeVideo(videoId: String, title: String): Result<CatalogConfig> {
        val profileId = profileManager.getProfileIdSync()
        val error = Ref.ObjectRef<CatalogException?>()
        val updated = Ref.ObjectRef<CatalogConfig?>()
        context.getSettingsDataStore().edit { store ->
            addYouTubeVideoBody(store, profileId, error, videoId, title, updated)
        }
        error.element?.let { return Result.failure(it) }
        return Result.success(updated.element!!)
    }

    /** Applies the cloud copy of the catalog fields; true when a newer local edit was kept. */
    suspend fun applyCloudCatalogs(profileId: String, fields: Map<String, String>, timestamps: JSONObject): Boolean {
        val preservedLocal = Ref.BooleanRef()
        context.getSettingsDataStore().edit { store ->
            applyCloudCatalogsBody(store, fields, profileId, timestamps, preservedLocal)
        }
        return preservedLocal.element
    }

    suspend fun fetchUrl(url: String, fresh: Boolean = false): String? =
        withContext(Dispatchers.IO) { fetchUrlBody(url, fresh) }

    internal fun catalogFieldKey(profileId: String, field: String): Preferences.Key<String> =
        stringPreferencesKey("${field}_$profileId")

    /** The stored catalogs of [profileId], or the preinstalled rows when none are stored. */
    internal fun readCatalogsFromPrefs(profileId: String, prefs: Preferences): List<CatalogConfig> {
        val raw = prefs[catalogFieldKey(profileId, "catalogsByProfile")] ?: return defaultCatalogs()
        return sanitizeCollectionCatalogs(parseCatalogsJson(raw))
    }

    internal fun parseCatalogsJson(json: String): List<CatalogConfig> =
        runCatching { gson.fromJson<List<CatalogConfig>>(json, catalogListType) }.getOrNull().orEmpty()
            .filter { runCatching { it.id.isNotBlank() && it.sourceType != null }.getOrDefault(false) }

    /** Each id once; collection catalogs keep only sources that name something to load. */
    internal fun sanitizeCollectionCatalogs(catalogs: List<CatalogConfig>): List<CatalogConfig> =
        catalogs.distinctBy { it.id }.mapNotNull { catalog ->
            if (catalog.kind != CatalogKind.COLLECTION) return@mapNotNull catalog
            val sources = catalog.collectionSources.filter {
                it.tmdbKeywordId != null || !it.addonCatalogId.isNullOrBlank()
            }
            if (sources.isEmpty()) null else catalog.copy(collectionSources = sources)
        }

    /**
     * Writes a catalog field. [preserveNewerRemote] marks the value as a local edit, so that a
     * remote copy only replaces it when written later; without it the next remote copy wins.
     */
    internal fun writeCatalogField(
        store: MutablePreferences,
        profileId: String,
        field: String,
        json: String,
        preserveNewerRemote: Boolean = true
    ) {
        store[catalogFieldKey(profileId, field)] = json
        if (preserveNewerRemote) {
            store[CatalogCloudFields.localEditKey(profileId, field)] = System.currentTimeMillis()
        } else {
            store.remove(CatalogCloudFields.localEditKey(profileId, field))
        }
    }

    internal fun catalogSettingsUnchanged(profileId: String, a: Preferences, b: Preferences): Boolean =
        CatalogCloudFields.fields.all { field ->
            val key = catalogFieldKey(profileId, field)
            a[key] == b[key]
        }

    private val catalogListType: Type = object : TypeToken<List<CatalogConfig>>() {}.type

    companion object {
        /** The rows every profile starts with; MediaRepository.getHomeCategories fills them. */
        fun defaultCatalogs(): List<CatalogConfig> = listOf(
            CatalogConfig(id = "trending_movies", title = "Trending Movies", sourceType = CatalogSourceType.PREINSTALLED, sourceRef = null),
            CatalogConfig(id = "trending_tv", title = "Trending Shows", sourceType = CatalogSourceType.PREINSTALLED, sourceRef = null),
            CatalogConfig(id = "trending_anime", title = "Trending Anime", sourceType = CatalogSourceType.PREINSTALLED, sourceRef = null)
        )
    }
}
