/*
 * Keeps a per-profile watchlist on the device and publishes the loaded list through the watchlist
 * StateFlow. Every add or remove rewrites the device's list first. It then tries Trakt, MDBList
 * and the cloud account in turn, and finally reloads from the read source so observers see the
 * change. The cached flow value is reused by isInWatchlist only while cachedProfileId matches the
 * active profile. pushToCloud and restoreFromCloud are driven from outside with a token and user
 * id already in hand.
 */
package com.zenvaria.tv.data.repository

import android.content.Context
import com.zenvaria.tv.data.api.CloudWatchlistRecord
import com.zenvaria.tv.data.api.SupabaseApi
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.repository.sync.SyncProvider
import com.zenvaria.tv.data.repository.sync.SyncProviderStore
import com.zenvaria.tv.data.repository.sync.TrackingFeature
import com.zenvaria.tv.util.AppLogger
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/** One title on a watchlist; [addedAt] is epoch ms. */
data class WatchlistEntry(val mediaType: MediaType, val tmdbId: Int, val addedAt: Long = 0L)

/**
 * The active profile's watchlist. Changes are kept on the device and written to the services
 * set as write targets (Trakt), to MDBList when connected, and to the cloud account when signed
 * in; reading follows the watchlist read mode (Trakt's list, or the device's).
 */
class WatchlistRepository(
    context: Context,
    private val profileManager: ProfileManager,
    private val syncProviderStore: SyncProviderStore,
    private val traktRepository: TraktRepository,
    private val mdbListRepository: MdbListRepository,
    private val authRepository: AuthRepository,
    private val supabaseApi: SupabaseApi
) {
    /**
     * A single preferences file holds every profile's list, each under its own key from key().
     */
    private val prefs = context.getSharedPreferences("watchlist", Context.MODE_PRIVATE)
    private val _watchlist = MutableStateFlow<List<WatchlistEntry>>(emptyList())
    val watchlist: StateFlow<List<WatchlistEntry>> = _watchlist.asStateFlow()

    /**
     * The profile whose list is in _watchlist, or null when nothing is loaded.
     */
    @Volatile
    private var cachedProfileId: String? = null

    /**
     * Resolved on each call, so reads and writes follow whichever profile is active at that
     * moment.
     */
    private fun key() = "items_${profileManager.getProfileIdSync()}"

    /** The watchlist from its read source, newest first. */
    suspend fun getWatchlist(): List<WatchlistEntry> = withContext(Dispatchers.IO) {
        // Only a TRAKT read source calls Trakt, and a failing call falls back to the device's
        // list. A SIMKL or null source reads the device's list.
        val items = if (syncProviderStore.readSource(TrackingFeature.WATCHLIST) == SyncProvider.TRAKT) {
            runCatching { traktRepository.getWatchlist() }.getOrElse { readLocal() }
        } else {
            readLocal()
        }
        // Entries with no stored time (addedAt 0) sort last.
        items.sortedByDescending { it.addedAt }.also {
            _watchlist.value = it
            cachedProfileId = profileManager.getProfileIdSync()
        }
    }

    suspend fun isInWatchlist(mediaType: MediaType, tmdbId: Int): Boolean {
        // A list loaded for another profile, or not loaded at all, forces a fresh getWatchlist,
        // which also republishes the flow.
        val items = if (cachedProfileId == profileManager.getProfileIdSync()) _watchlist.value else getWatchlist()
        return items.any { it.mediaType == mediaType && it.tmdbId == tmdbId }
    }

    suspend fun addToWatchlist(mediaType: MediaType, tmdbId: Int): Boolean = modify(mediaType, tmdbId, add = true)

    suspend fun removeFromWatchlist(mediaType: MediaType, tmdbId: Int): Boolean = modify(mediaType, tmdbId, add = false)

    /** Forgets the loaded list, e.g. after a profile switch. */
    fun clearWatchlistCache() {
        cachedProfileId = null
        _watchlist.value = emptyList()
    }

    private suspend fun modify(mediaType: MediaType, tmdbId: Int, add: Boolean): Boolean = withContext(Dispatchers.IO) {
        // Any existing copy is dropped first, so a re-add never duplicates and moves the title to
        // the front with a new time.
        val others = readLocal().filterNot { it.mediaType == mediaType && it.tmdbId == tmdbId }
        writeLocal(if (add) listOf(WatchlistEntry(mediaType, tmdbId, System.currentTimeMillis())) + others else others)
        // The result reflects only the Trakt write. It stays true when Trakt is not a write
        // target, and MDBList and cloud outcomes never change it.
        var ok = true
        if (syncProviderStore.shouldWriteTo(SyncProvider.TRAKT)) {
            ok = runCatching { traktRepository.modifyWatchlist(mediaType, tmdbId, add) }.getOrDefault(false)
        }
        if (mdbListRepository.isConnected()) {
            mdbListRepository.modifyWatchlist(mediaType, tmdbId, if (add) "add" else "remove")
        }
        // Runs only when signed in. Failures are logged and do not affect the result.
        cloud { token, userId ->
            val profileId = profileManager.getProfileIdSync()
            if (add) {
                supabaseApi.addWatchlistItems(token, listOf(CloudWatchlistRecord(userId, profileId, mediaType.name, tmdbId, System.currentTimeMillis())))
            } else {
                supabaseApi.deleteWatchlistItem(token, "eq.$userId", "eq.$profileId", "eq.${mediaType.name}", "eq.$tmdbId")
            }
        }
        // The cache is cleared before the reload so getWatchlist does not keep the old list. A
        // failing reload is ignored.
        clearWatchlistCache()
        runCatching { getWatchlist() } // the changed list, for its observers (home's Watchlist row)
        ok
    }

    /** Writes the device's list to the cloud account (called by the cloud sync). */
    internal suspend fun pushToCloud(token: String, userId: String) {
        val profileId = profileManager.getProfileIdSync()
        val items = readLocal()
        // Only upserts the device's entries; cloud rows for titles no longer on the device are
        // left alone.
        if (items.isNotEmpty()) {
            supabaseApi.addWatchlistItems(token, items.map { CloudWatchlistRecord(userId, profileId, it.mediaType.name, it.tmdbId, it.addedAt) })
        }
    }

    /** Adds the cloud account's entries for the active profile to the device's list. */
    internal suspend fun restoreFromCloud(token: String, userId: String) {
        val local = readLocal()
        // Rows whose type matches no MediaType are dropped, and titles already on the device keep
        // their local addedAt.
        val remote = supabaseApi.getWatchlist(token, "eq.$userId", "eq.${profileManager.getProfileIdSync()}")
            .mapNotNull { row -> MediaType.entries.firstOrNull { it.name == row.mediaType }?.let { WatchlistEntry(it, row.tmdbId, row.addedAt) } }
            .filter { r -> local.none { it.mediaType == r.mediaType && it.tmdbId == r.tmdbId } }
        writeLocal(local + remote)
        // Unlike modify, this does not republish the flow; the next isInWatchlist or getWatchlist
        // reloads.
        clearWatchlistCache()
    }

    private suspend fun cloud(block: suspend (String, String) -> Unit) {
        // Both the user id and the token must be present, or the block never runs.
        val userId = authRepository.getUserId() ?: return
        val token = authRepository.getAccessToken() ?: return
        try {
            block("Bearer $token", userId)
        } catch (e: Exception) {
            // Cancellation is rethrown so a cancelled coroutine stops instead of being logged as a
            // failed write.
            if (e is CancellationException) throw e
            AppLogger.w(TAG, "cloud watchlist write failed: ${e.message}")
        }
    }

    private fun readLocal(): List<WatchlistEntry> {
        // A profile with nothing stored yields an empty list.
        val array = JSONArray(prefs.getString(key(), null) ?: return emptyList())
        return (0 until array.length()).mapNotNull { i ->
            val o = array.getJSONObject(i)
            // An unknown type skips the entry, and a missing addedAt reads as 0.
            MediaType.entries.firstOrNull { it.name == o.optString("type") }?.let { WatchlistEntry(it, o.getInt("id"), o.optLong("addedAt")) }
        }
    }

    private fun writeLocal(items: List<WatchlistEntry>) {
        val array = JSONArray()
        items.forEach { array.put(JSONObject().put("type", it.mediaType.name).put("id", it.tmdbId).put("addedAt", it.addedAt)) }
        prefs.edit().putString(key(), array.toString()).apply()
    }

    companion object {
        private const val TAG = "WatchlistRepo"
    }
}
