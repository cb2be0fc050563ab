/*
 * Turns each item into a launcher program with its artwork, working concurrently under the shared
 * semaphore for the given profile and language. awaitAll keeps the output in the same order as the
 * input.
 */
package com.zenvaria.tv.data.repository

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withTimeoutOrNull

    internal suspend fun LauncherContinueWatchingRepository.refreshPrograms(
        items: List<ContinueWatchingItem>,
        semaphore: Semaphore,
        activeProfileId: String,
        language: String
    ): List<LauncherContinueWatchingProgram> = coroutineScope {
        items.map { item ->
            async {
                semaphore.withPermit {
                    // If the logo lookup takes longer than 4000 ms it yields null, and artworkFor
                    // is then called without a logo.
                    val logo = withTimeoutOrNull(4000L) { mediaRepository.getLogoUrl(item.toMediaItem()) }
                    val artwork = artworkRepository.artworkFor(item, activeProfileId, language, logo)
                    LauncherContinueWatchingProgram(item, artwork)
                }
            }
        }.awaitAll()
    }
