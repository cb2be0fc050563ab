/*
 * Sends the hidden-progress-shows request through traktCallWithAuthRetry. It hands over the
 * caller's authHolder array and rateLimited flag, so this read shares that auth and throttling
 * state.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.TraktHiddenItem
import com.zenvaria.tv.util.AppLogger
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean

// Continue Watching: hidden progress shows; a failure marks the snapshot incomplete and yields an empty list
internal suspend fun hiddenShowsDeferred(
    snapshotIncomplete: AtomicBoolean,
    repository: TraktRepository,
    authHolder: Array<String>,
    rateLimited: AtomicBoolean,
): List<TraktHiddenItem> {
    return try {
        traktCallWithAuthRetry(
            repository = repository,
            authHolder = authHolder,
            rateLimited = rateLimited,
            label = "hidden progress shows",
        ) { s -> repository.getAllHiddenProgressShows(s) }
    } catch (e: Exception) {
        // Cancellation must escape this catch-all, or cancelling the caller would be reported as a
        // fetch failure.
        if (e is CancellationException) throw e
        System.err.println("TraktRepo:getCW: getHiddenShows failed: " + e.message)
        // The snapshot is flagged before returning so the empty result is not mistaken for a real
        // absence of hidden shows.
        snapshotIncomplete.set(true)
        // The breadcrumb records only the exception class name; the message goes only to stderr
        // above.
        AppLogger.breadcrumb(
            "Trakt",
            "cw_hidden_shows_failed error=${e::class.java.simpleName}",
            "warning",
        )
        emptyList()
    }
}
