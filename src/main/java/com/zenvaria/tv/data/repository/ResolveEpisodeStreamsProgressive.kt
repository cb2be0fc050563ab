/*
 * Bridges a producer channel to a worker that resolves streams for one episode. The worker gets
 * this producer scope so it can send ProgressiveStreamResult values as they are found, while the
 * producer itself only waits for the channel to close.
 */
package com.zenvaria.tv.data.repository

import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.launch

internal suspend fun ProducerScope<ProgressiveStreamResult>.resolveEpisodeStreamsProgressive(
    repository: StreamRepository,
    tmdbId: Int?,
    genreIds: List<Int>?,
    originalLanguage: String?,
    imdbId: String?,
    nativeType: String?,
    season: Int,
    episode: Int,
    animeQueryOverride: String?,
    sequential: Boolean,
    title: String,
    forceRefresh: Boolean,
    tvdbId: Int?,
    airDate: String?
) {
    // Non-positive TMDB ids are treated as missing.
    val normalizedTmdbId = tmdbId?.takeIf { it > 0 }
    // Run on the long-lived repositoryScope; awaitClose below cancels the worker
    // once the collector goes away.
    val workerJob: Job = repository.repositoryScope.launch {
        // The worker receives the normalized id, so a zero or negative tmdbId reaches it as null.
        resolveEpisodeWorkerJob(
            repository,
            normalizedTmdbId,
            genreIds,
            originalLanguage,
            imdbId,
            nativeType,
            season,
            episode,
            animeQueryOverride,
            sequential,
            title,
            forceRefresh,
            this@resolveEpisodeStreamsProgressive,
            tvdbId,
            airDate,
        )
    }
    // Suspends until the channel closes or its collector cancels. Without it the block would
    // return at once and end the channel before the worker could send anything.
    awaitClose {
        workerJob.cancel()
    }
}
