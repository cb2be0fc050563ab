/*
 * Refreshes installed addon manifests and reports how many succeeded and how many failed. It
 * snapshots the installed list and re-fetches each qualifying Stremio addon from its URL, keeping
 * its id, install and enable state, and source. It writes the results back through updateAddons.
 * It then empties the in-memory stream caches and the current profile's persisted stream bundle,
 * so later lookups rebuild from the new manifests.
 */
package com.zenvaria.tv.data.repository

import android.util.Log
import androidx.datastore.preferences.core.edit
import com.zenvaria.tv.data.model.RuntimeKind
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.first

/**
 * Re-fetch the manifest of every installed Stremio addon that is not a default addon and replace
 * the stored entry while preserving the user's toggle and config state.
 */
internal suspend fun StreamRepository.refreshInstalledAddonsReport(): AddonRefreshReport {
    val installedAddons = getInstalledAddons().first()
    var refreshed = 0
    var failed = 0
    // Addons that are not installed, are not Stremio, are listed among the defaults, or have a
    // blank URL pass through unchanged and count toward neither total.
    val updatedAddons = installedAddons.map { addon ->
        val sourceUrl = addon.url?.takeIf { url ->
            addon.isInstalled and
                (addon.runtimeKind == RuntimeKind.STREMIO) and
                (defaultAddons.isNullOrEmpty() || defaultAddons.none { it.id == addon.id }) and
                url.isNotBlank()
        } ?: return@map addon
        try {
            val hydrated = hydrateCustomAddon(
                sourceUrl,
                addon.name,
                addon.configureUrl == null
            )
            refreshed += 1
            // The old configure URL is kept only when the fresh manifest gives none.
            hydrated.copy(
                id = addon.id,
                isInstalled = addon.isInstalled,
                isEnabled = addon.isEnabled,
                runtimeKind = addon.runtimeKind,
                installSource = addon.installSource,
                configureUrl = hydrated.configureUrl ?: addon.configureUrl
            )
        } catch (e: Exception) {
            // Cancellation is rethrown so the coroutine still stops. Any other failure keeps the
            // old entry.
            if (e is CancellationException) throw e
            Log.w(TAG, "[AddonRefresh] Failed to refresh addon ${addon.id} from $sourceUrl", e)
            failed += 1
            addon
        }
    }
    val installedBefore = installedAddons.associateBy { it.id }
    val installedAfter = updatedAddons.associateBy { it.id }
    // Only entries still equal to the snapshot are replaced, so an addon changed during the
    // fetches keeps its newer state.
    updateAddons(
        transform = { installed ->
            installed.map { addon ->
                if (addon == installedBefore[addon.id]) {
                    installedAfter[addon.id] ?: addon
                } else {
                    addon
                }
            }
        }
    )
    // Clear the in-memory and persisted stream caches.
    synchronized(streamResultCache) { streamResultCache.clear() }
    resolvedStreamCache.clear()
    synchronized(streamAddonsCache) {
        streamAddonsCache.clear()
        cachedStreamAddonsFingerprint = null
    }
    // Failures while removing the persisted bundle are ignored, and the report is still returned.
    runCatching {
        val streamScope = streamResultCacheBundleKey(profileManager.getProfileIdSync())
        context.streamDataStore.edit { prefs ->
            prefs.remove(streamScope)
        }
    }
    return AddonRefreshReport(
        refreshed = refreshed,
        failed = failed
    )
}
