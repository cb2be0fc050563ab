package com.zenvaria.tv.data.repository.sync

import android.content.Context
import android.content.SharedPreferences
import com.zenvaria.tv.data.repository.ProfileManager
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/**
 * Per-profile tracking settings: which services are connected, where each [TrackingFeature] is
 * read from, which services get writes, and the MDBList credentials.
 */
class SyncProviderStore(
    context: Context,
    private val profileManager: ProfileManager
) {
    /** What the settings screen shows; a null write flag was never set by the user. */
    data class TrackingPreferences(
        val watchlistReadMode: TrackingReadMode,
        val continueWatchingReadMode: TrackingReadMode,
        val watchedReadMode: TrackingReadMode,
        val writeToTrakt: Boolean?,
        val writeToSimkl: Boolean?
    ) {
        fun readModeFor(feature: TrackingFeature): TrackingReadMode = when (feature) {
            TrackingFeature.WATCHLIST -> watchlistReadMode
            TrackingFeature.CONTINUE_WATCHING -> continueWatchingReadMode
            TrackingFeature.WATCHED -> watchedReadMode
        }
    }

    private val prefs = context.getSharedPreferences("sync_providers", Context.MODE_PRIVATE)

    private fun key(name: String) = "${profileManager.getProfileIdSync()}_$name"

    /** A signal for each change of these settings. */
    fun changes(): Flow<Unit> = callbackFlow {
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, _ -> trySend(Unit) }
        prefs.registerOnSharedPreferenceChangeListener(listener)
        awaitClose { prefs.unregisterOnSharedPreferenceChangeListener(listener) }
    }

    fun isConnected(provider: SyncProvider): Boolean = prefs.getBoolean(key("connected_${provider.id}"), false)

    /** Marks [provider] connected; a write flag the user never set is switched on. */
    fun onProviderConnected(provider: SyncProvider) {
        val edit = prefs.edit().putBoolean(key("connected_${provider.id}"), true)
        if (!prefs.contains(key("write_${provider.id}"))) edit.putBoolean(key("write_${provider.id}"), true)
        edit.apply()
    }

    fun onProviderDisconnected(provider: SyncProvider) {
        prefs.edit().remove(key("connected_${provider.id}")).remove(key("write_${provider.id}")).apply()
    }

    fun getTrackingPreferences(): TrackingPreferences = TrackingPreferences(
        watchlistReadMode = readMode(TrackingFeature.WATCHLIST),
        continueWatchingReadMode = readMode(TrackingFeature.CONTINUE_WATCHING),
        watchedReadMode = readMode(TrackingFeature.WATCHED),
        writeToTrakt = writeFlag(SyncProvider.TRAKT),
        writeToSimkl = writeFlag(SyncProvider.SIMKL)
    )

    private fun readMode(feature: TrackingFeature): TrackingReadMode =
        prefs.getString(key("read_${feature.name}"), null)
            ?.let { name -> TrackingReadMode.entries.firstOrNull { it.name == name } }
            ?: TrackingReadMode.AUTO

    private fun writeFlag(provider: SyncProvider): Boolean? =
        if (prefs.contains(key("write_${provider.id}"))) prefs.getBoolean(key("write_${provider.id}"), false) else null

    fun setReadMode(feature: TrackingFeature, mode: TrackingReadMode) {
        prefs.edit().putString(key("read_${feature.name}"), mode.name).apply()
    }

    fun setWriteTarget(provider: SyncProvider, enabled: Boolean) {
        prefs.edit().putBoolean(key("write_${provider.id}"), enabled).apply()
    }

    /** The service [feature] is read from now, or null for the app's own data. */
    fun readSource(feature: TrackingFeature): SyncProvider? = getTrackingPreferences().readModeFor(feature)
        .resolve(isConnected(SyncProvider.TRAKT), isConnected(SyncProvider.SIMKL))

    /** Whether writes go to [provider]: it must be connected and its write flag not switched off. */
    fun shouldWriteTo(provider: SyncProvider): Boolean = isConnected(provider) && writeFlag(provider) != false

    var mdbListApiKey: String?
        get() = prefs.getString(key("mdblist_api_key"), null)
        set(value) = prefs.edit().putString(key("mdblist_api_key"), value).apply()

    var mdbListAccessToken: String?
        get() = prefs.getString(key("mdblist_access_token"), null)
        set(value) = prefs.edit().putString(key("mdblist_access_token"), value).apply()

    var mdbListRefreshToken: String?
        get() = prefs.getString(key("mdblist_refresh_token"), null)
        set(value) = prefs.edit().putString(key("mdblist_refresh_token"), value).apply()
}
