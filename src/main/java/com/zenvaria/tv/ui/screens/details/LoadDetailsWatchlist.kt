/*
 * Awaits the watchlist membership, treating a failed await as false. The result is applied only if
 * this request is still current and no watchlist change has happened since the load began. When
 * applied, it updates both the save baseline and the UI state.
 */
package com.zenvaria.tv.ui.screens.details

import com.zenvaria.tv.data.model.MediaType
import kotlinx.coroutines.Deferred

internal suspend fun DetailsViewModel.loadDetailsWatchlist(
        watchlistSaveState: DetailsViewModel.WatchlistSaveState,
        watchlistVersionAtLoad: Long,
        watchlistPendingAtLoad: Boolean,
        watchlistDeferred: Deferred<Boolean>,
        requestMediaId: Int,
        requestMediaType: MediaType
    ) {
        val isWatchlisted = runCatching { watchlistDeferred.await() }.getOrDefault(false)
        if (LoadDetails.isCurrentRequest(this, requestMediaId, requestMediaType)) {
            // A version change or a pending save means a newer user choice exists, so the loaded
            // value is dropped.
            if (watchlistSaveState.version == watchlistVersionAtLoad && !watchlistPendingAtLoad) {
                // Keep the save baseline in sync with the loaded watchlist value.
                watchlistSaveState.saved = isWatchlisted
                watchlistSaveState.wanted = isWatchlisted
                LoadDetails.updateState(this, requestMediaId, requestMediaType) { it.copy(isInWatchlist = isWatchlisted) }
            }
        }
    }
