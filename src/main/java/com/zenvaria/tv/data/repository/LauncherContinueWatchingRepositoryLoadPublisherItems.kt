/*
 * Fills in localized titles, episode names and episode stills for continue-watching items, running
 * the lookups concurrently while the semaphore caps how many run at once. Results go into
 * titleCache and episodeCache under keys that include the language, so switching language fetches
 * fresh values. Failed or blank lookups fall back to the values already stored on the item.
 * awaitAll returns the results in the same order as selectedItems.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.MediaType
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

    internal suspend fun LauncherContinueWatchingRepository.loadPublisherItems(
        selectedItems: List<ContinueWatchingItem>,
        semaphore: Semaphore,
        currentLang: String
    ): List<ContinueWatchingItem> = coroutineScope {
        selectedItems.map { item ->
            async {
                semaphore.withPermit {
                    val titleKey = "${currentLang}_${item.mediaType}_${item.id}"
                    // The episode key always uses the literal tv, so language en, show 42, season
                    // 1, episode 3 gives en_tv_42_1_3.
                    val episodeKey = "${currentLang}_tv_${item.id}_${item.season}_${item.episode}"
                    // An id of zero or below skips both the cache and the network and keeps the
                    // stored title.
                    val title = if (item.id <= 0) {
                        item.title
                    } else {
                        titleCache[titleKey] ?: runCatching {
                            if (item.mediaType == MediaType.TV) {
                                mediaRepository.getLightweightTvTitle(item.id, currentLang)
                            } else {
                                mediaRepository.getLightweightMovieTitle(item.id, currentLang)
                            }?.takeIf { it.isNotBlank() }?.also { titleCache[titleKey] = it }
                        }.getOrNull() ?: item.title
                    }
                    // Copying these to locals lets the null checks below smart-cast them for
                    // getLightweightEpisode.
                    val season = item.season
                    val episode = item.episode
                    val lightEpisode = if (
                        item.id > 0 &&
                        item.mediaType == MediaType.TV &&
                        season != null &&
                        episode != null
                    ) {
                        episodeCache[episodeKey] ?: runCatching {
                            mediaRepository.getLightweightEpisode(item.id, season, episode, currentLang)
                                ?.also { episodeCache[episodeKey] = it }
                        }.getOrNull()
                    } else {
                        null
                    }
                    item.copy(
                        title = title,
                        episodeTitle = lightEpisode?.name?.takeIf { it.isNotBlank() } ?: item.episodeTitle,
                        episodeStillPath = item.episodeStillPath?.takeIf { it.isNotBlank() }
                            ?: lightEpisode?.stillPath?.takeIf { it.isNotBlank() }
                                ?.let { "https://image.tmdb.org/t/p/w1280$it" }
                    )
                }
            }
        }.awaitAll()
    }
