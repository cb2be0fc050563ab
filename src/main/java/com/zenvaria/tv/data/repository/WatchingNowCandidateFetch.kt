/*
 * Hands the watching-now candidate lookup to the repository, using the given token.
 */
package com.zenvaria.tv.data.repository

internal suspend fun fetchWatchingNowCandidate(
    repository: TraktRepository,
    token: String
): ContinueWatchingCandidate? = repository.getWatchingNowCandidate(token)
