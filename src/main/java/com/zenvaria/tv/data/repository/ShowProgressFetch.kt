/*
 * Requests one show's Trakt watched progress using the repository's client id. The includeSpecials
 * flag controls both whether specials are returned and whether they count toward the progress
 * totals.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.TraktShowProgress

internal suspend fun fetchShowProgress(
    repository: TraktRepository,
    token: String,
    traktId: Int,
    includeSpecials: Boolean
): TraktShowProgress = repository.traktApi.getShowProgress(
    auth = token,
    clientId = repository.clientId,
    "2",
    id = traktId.toString(),
    hidden = "false",
    specials = includeSpecials.toString(),
    countSpecials = includeSpecials.toString()
)
