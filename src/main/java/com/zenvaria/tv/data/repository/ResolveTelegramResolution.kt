/*
 * Asks the Telegram resolver for a detailed result for one episode, passing null as the second
 * argument and false as the last.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.telegram.TelegramResolution

internal suspend fun StreamRepository.resolveTelegramResolution(
    title: String,
    season: Int,
    episode: Int,
    imdbId: String
): TelegramResolution = telegramSourceResolver.resolveDetailed(
    title,
    null,
    season,
    episode,
    imdbId,
    false
)
