/*
 * Reads the user's whole watched-show list through traktCallWithAuthRetry. It shares the token
 * holder and rate-limit flag with other calls and returns the list as a Result via
 * traktSnapshotRead.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.TraktWatchedShow
import java.util.concurrent.atomic.AtomicBoolean

internal suspend fun readWatchedShowsSnapshot(
    repository: TraktRepository,
    authHolder: Array<String>,
    rateLimited: AtomicBoolean
): Result<List<TraktWatchedShow>> = traktSnapshotRead {
    traktCallWithAuthRetry(repository, authHolder, rateLimited, "watched shows") { token ->
        repository.getAllWatchedShows(token)
    }
}
