/*
 * Turns one watched show into a next-up continue-watching candidate by fetching its Trakt progress
 * while holding a permit from the shared semaphore. Parallel callers share the snapshot-incomplete
 * flag and the failed-show set, which record failures. The function returns null for shows that
 * lack ids, have nothing aired, are fully watched, or whose next episode is an excluded special.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.TraktShowProgress
import com.zenvaria.tv.data.api.TraktWatchedShow
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.util.AppLogger
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

internal suspend fun fetchWatchedProgressCandidate(
    semaphore: kotlinx.coroutines.sync.Semaphore,
    show: TraktWatchedShow,
    snapshotIncomplete: AtomicBoolean,
    failedProgressShows: ConcurrentHashMap.KeySetView<Int, Boolean>,
    includeSpecials: Boolean,
    repository: TraktRepository,
    authHolder: Array<String>,
    rateLimited: AtomicBoolean
): ContinueWatchingCandidate? {
    return semaphore.withPermit {
        // Both ids are required: the Trakt id drives the request, and the TMDB id becomes the item
        // id and the failure key. If either is missing, the show is skipped without marking the
        // snapshot incomplete.
        val traktId = show.show.ids.trakt ?: return@withPermit null
        val tmdbId = show.show.ids.tmdb ?: return@withPermit null
        val progress = try {
            traktCallWithAuthRetry<TraktShowProgress>(repository, authHolder, rateLimited, "show progress") { token ->
                fetchShowProgress(repository, token, traktId, includeSpecials)
            }
        } catch (e: Exception) {
            // Cancellation is rethrown so the coroutine stops, rather than being logged as a
            // failed show.
            if (e is CancellationException) throw e
            System.err.println("TraktRepo:getCW: show progress failed for ${show.show.title}: ${e.message}")
            snapshotIncomplete.set(true)
            failedProgressShows.add(tmdbId)
            AppLogger.breadcrumb("Trakt", "cw_show_progress_failed error=${e.javaClass.simpleName}", "warning")
            return@withPermit null
        }

        val next = progress.nextEpisode ?: return@withPermit null
        // When nothing has aired or every aired episode has been watched, there is no next-up
        // entry. The aired > 0 check also prevents a division by zero in the percentage below.
        if (progress.aired <= 0 || progress.completed >= progress.aired) {
            return@withPermit null
        }
        if (!includeSpecials && next.season == 0) {
            return@withPermit null
        }

        val watchedAt = progress.lastWatchedAt ?: show.lastWatchedAt ?: show.lastUpdatedAt ?: ""
        val sortEpochMs = repository.parseIso8601(watchedAt)

        // Progress is a truncated percentage capped at 99, so 7 of 10 aired gives 70.
        // completedCount is clamped to the aired total.
        val item = ContinueWatchingItem(
            id = tmdbId,
            title = show.show.title,
            mediaType = MediaType.TV,
            progress = (progress.completed.toFloat() / progress.aired * 100).toInt().coerceIn(0, 99),
            0L,
            0L,
            seasonNumber = next.season,
            episodeNumber = next.number,
            episodeTitle = next.title,
            year = show.show.year?.toString() ?: "",
            isNextUp = true,
            updatedAt = sortEpochMs,
            totalAired = progress.aired.coerceAtLeast(0),
            completedCount = progress.completed.coerceIn(0, progress.aired.coerceAtLeast(0))
        )
        return@withPermit ContinueWatchingCandidate(item, watchedAt)
    }
}
