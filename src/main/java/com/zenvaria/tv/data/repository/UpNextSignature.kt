/*
 * Forwards the access token to the repository's traktUpNextSignature and returns its string
 * unchanged.
 */
package com.zenvaria.tv.data.repository

internal suspend fun upNextSignature(
    repository: TraktRepository,
    accessToken: String,
): String = repository.traktUpNextSignature(accessToken)
