package com.zenvaria.tv.ui.screens.details

import com.zenvaria.tv.data.model.MediaType

/**
 * Single-slot scheduler for background stream prefetch.
 * After [dwellMs], fires one prefetch if the same title is still current and still pending.
 * Unless [isTv], skips on cellular or without a network.
 */
internal suspend fun DetailsViewModel.schedulePrefetch(
    dwellMs: Long,
    scheduledMediaId: Int,
    scheduledMediaType: MediaType,
    imdbId: String?,
    isTv: Boolean,
    season: Int?,
    episode: Int?
) {
    kotlinx.coroutines.delay(dwellMs)
    // Drop the prefetch if the title changed or the pending IMDb id no longer matches this
    // schedule.
    if (currentMediaId != scheduledMediaId ||
        currentMediaType != scheduledMediaType ||
        pendingPrefetchImdbId != imdbId) return
    if (!isTv) {
        // A failed check gives null, which is neither CELLULAR nor NONE, so the prefetch still
        // runs.
        val networkType = runCatching { networkMonitor.getNetworkType() }.getOrNull()
        if (networkType == com.zenvaria.tv.network.NetworkType.CELLULAR ||
            networkType == com.zenvaria.tv.network.NetworkType.NONE) {
            return
        }
    }
    // Clear the slot before fetching so this prefetch counts as consumed.
    pendingPrefetchImdbId = null
    prefetchDwellJob = null
    prefetchStreamsInBackground(imdbId, season, episode)
}
