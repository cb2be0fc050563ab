/*
 * Reads all playback progress through the auth-retrying Trakt call, inside traktSnapshotRead. The
 * result is a Result, not the empty-list fallback used for the hidden and dropped shows.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.TraktPlaybackItem
import java.util.concurrent.atomic.AtomicBoolean

internal suspend fun playbackDeferred(
    repository: TraktRepository,
    authHolder: Array<String>,
    rateLimited: AtomicBoolean,
): Result<List<TraktPlaybackItem>> = traktSnapshotRead {
    traktCallWithAuthRetry(
        repository = repository,
        authHolder = authHolder,
        rateLimited = rateLimited,
        label = "playback progress",
    ) { s -> repository.getAllPlaybackProgress(s) }
}
