/*
 * Fetches the dropped shows through the auth-retrying Trakt call and returns them. Any failure
 * other than cancellation becomes an empty list, after the shared snapshot flag is set and a
 * warning breadcrumb is logged.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.TraktHiddenItem
import com.zenvaria.tv.util.AppLogger
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean

internal suspend fun droppedShowsDeferred(
    snapshotIncomplete: AtomicBoolean,
    repository: TraktRepository,
    authHolder: Array<String>,
    rateLimited: AtomicBoolean,
): List<TraktHiddenItem> {
    return try {
        // droppedShowsFetch(repository) yields a function, which is then applied to the value s
        // that the retry wrapper passes in.
        traktCallWithAuthRetry(
            repository = repository,
            authHolder = authHolder,
            rateLimited = rateLimited,
            label = "dropped shows",
        ) { s -> droppedShowsFetch(repository)(s) }
    } catch (e: Exception) {
        // Cancellation is rethrown so that it still propagates instead of being treated as a
        // failed fetch.
        if (e is CancellationException) throw e
        System.err.println("TraktRepo:getCW: getDroppedShows failed: " + e.message)
        // The flag is set so callers can tell a failed fetch from a list that is truly empty.
        snapshotIncomplete.set(true)
        AppLogger.breadcrumb(
            "Trakt",
            "cw_dropped_shows_failed error=${e::class.java.simpleName}",
            "warning",
        )
        emptyList()
    }
}
