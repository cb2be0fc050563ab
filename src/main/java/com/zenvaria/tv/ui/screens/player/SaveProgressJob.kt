/*
 * Runs one progress tick of playback: it reports play, pause, stop and heartbeat scrobbles to the
 * remote sync manager, writes a throttled local progress row and continue-watching entry, and on
 * completion marks the item watched. Every value kept between ticks lives on the PlayerViewModel,
 * reached through with(model): lastIsPlaying, lastScrobbleTime, lastWatchHistorySaveTime,
 * lastWatchHistorySavedPositionSeconds, lastCloudPushTime, hasScrobbledIntermediateStop and
 * hasMarkedWatched. Each call compares the passed isPlaying with the previous call's value to
 * detect transitions, so ticks must arrive in playback order. Live or sports content skips
 * scrobbling, the progress row and completion handling.
 */
package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.model.SportsAddonCapabilities
import kotlinx.coroutines.delay
import kotlin.math.abs
import kotlin.coroutines.cancellation.CancellationException

/**
 * Scrobbles playback to the remote sync manager, writes the throttled progress row and,
 * once playback has finished, marks the item watched and persists "next episode" state for TV.
 * Uses the SCROBBLE_UPDATE_INTERVAL_MS, WATCH_HISTORY_UPDATE_INTERVAL_MS and
 * CLOUD_PUSH_INTERVAL_MS throttle gates of [PlayerViewModel].
 */
internal class SaveProgressJob(
    private val progressPercent: Int,
    private val duration: Long,
    private val position: Long,
    private val isPlaying: Boolean,
    private val playbackState: Int,
    private val model: PlayerViewModel,
) {
    suspend operator fun invoke() {
        with(model) {
            val currentTime = System.currentTimeMillis()
            // Fraction for the local row, clamped so 85 becomes 0.85 and an out-of-range 120
            // becomes 1.0.
            val progressFraction = (progressPercent / 100f).coerceIn(0f, 1f)
            // Percent taken from the actual position rather than the passed percent, e.g.
            // 1,800,000 of 3,600,000 ms gives 50.0; with a zero or unknown duration it falls back
            // to progressPercent.
            val derivedPercent = if (duration > 0) {
                ((position.toDouble() / duration.toDouble()) * 100.0).toFloat()
                    .coerceIn(0f, 100f)
            } else {
                progressPercent.toFloat()
            }
            val streamForScrobble = _uiState.value.selectedStream
            val scrobbleProvider =
                streamForScrobble?.addonId?.takeIf { it.isNotBlank() }
            // This single result gates all scrobbling, the progress row and completion marking
            // below.
            val isScrobbleLiveContent = SportsAddonCapabilities.isLiveStreamOrSportsItem(
                currentMediaType,
                mediaId = currentMediaId,
                addonId = scrobbleProvider,
                itemTitle = currentTitle,
                isCurrentLiveStreamPlayback = currentIsLiveStreamPlayback,
                installedAddons = currentInstalledAddons,
                isAddonNativeContentId = mediaRepository.isAddonNative(currentMediaId),
            )

            // Paused-to-playing transition, detected against the value stored at the end of the
            // previous call.
            if (!isScrobbleLiveContent && isPlaying && !lastIsPlaying) {
                // Resuming re-arms the one-time intermediate stop, so a later pause between 80 and
                // 89 percent can send it again.
                hasScrobbledIntermediateStop = false
                try {
                    remoteSyncManager.scrobbleStart(
                        currentMediaType,
                        currentMediaId,
                        derivedPercent,
                        currentSeason,
                        currentEpisode,
                        isAnime = isCurrentAnime(),
                    )
                } catch (e: Exception) {
                    // Sync errors are ignored so a failed scrobble never stops the tick, but
                    // cancellation is rethrown so the coroutine can end.
                    if (e is CancellationException) throw e
                }
                // Schedule the first heartbeat sooner than the regular interval
                lastScrobbleTime = currentTime - SCROBBLE_UPDATE_INTERVAL_MS + FIRST_SCROBBLE_HEARTBEAT_DELAY_MS
            } else if (!isScrobbleLiveContent && !isPlaying && lastIsPlaying) {
                // Playing-to-paused transition.
                try {
                    // A pause between 80 and 89 percent sends a stop once per resume: a first
                    // pause at 85 sends scrobbleStop, a second pause at 85 without resuming sends
                    // scrobblePause, and once the item is marked watched only pauses are sent.
                    if (progressPercent in 80..89 && !hasScrobbledIntermediateStop && !hasMarkedWatched) {
                        hasScrobbledIntermediateStop = true
                        remoteSyncManager.scrobbleStop(
                            currentMediaType,
                            currentMediaId,
                            derivedPercent,
                            currentSeason,
                            currentEpisode,
                            isAnime = isCurrentAnime(),
                        )
                    } else {
                        remoteSyncManager.scrobblePause(
                            currentMediaType,
                            currentMediaId,
                            derivedPercent,
                            currentSeason,
                            currentEpisode,
                            isAnime = isCurrentAnime(),
                        )
                    }
                } catch (e: Exception) {
                    if (e is CancellationException) throw e
                }
                // Restarts the heartbeat interval from the pause.
                lastScrobbleTime = currentTime
            } else if (
                !isScrobbleLiveContent &&
                isPlaying &&
                (currentTime - lastScrobbleTime >= SCROBBLE_UPDATE_INTERVAL_MS)
            ) {
                // Heartbeat while playing once SCROBBLE_UPDATE_INTERVAL_MS has passed; after a
                // start, the stamp set there makes currentTime minus lastScrobbleTime reach the
                // interval exactly FIRST_SCROBBLE_HEARTBEAT_DELAY_MS after the start.
                try {
                    remoteSyncManager.scrobbleProgress(
                        currentMediaType,
                        currentMediaId,
                        derivedPercent,
                        currentSeason,
                        currentEpisode,
                        isAnime = isCurrentAnime(),
                    )
                } catch (e: Exception) {
                    if (e is CancellationException) throw e
                }
                lastScrobbleTime = currentTime
            }

            // Ninety percent is the completion threshold; a complete item gets no new progress row
            // and goes to the watched handling below instead.
            val isComplete = progressPercent >= 90
            // Whole seconds with a floor of 1, so a 500 ms or unknown duration stores 1 rather
            // than 0.
            val durationSeconds = (duration / 1000).coerceAtLeast(1L)
            val positionSeconds = (position / 1000).coerceAtLeast(0L)
            // A jump of 20 seconds or more from the last saved position forces a write, e.g. saved
            // at 100 and now at 125; a negative saved value means nothing was saved yet and turns
            // this check off.
            val seekedSincePriorSave = lastWatchHistorySavedPositionSeconds >= 0 &&
                abs(positionSeconds - lastWatchHistorySavedPositionSeconds) >= 20L
            // Any non-playing tick writes at once; while playing, writes wait for the
            // WATCH_HISTORY_UPDATE_INTERVAL_MS gate unless a seek was detected.
            val shouldWriteProgressRow = !isPlaying ||
                (currentTime - lastWatchHistorySaveTime >= WATCH_HISTORY_UPDATE_INTERVAL_MS) ||
                seekedSincePriorSave
            when {
                isComplete -> Unit
                !shouldWriteProgressRow -> Unit
                isScrobbleLiveContent -> Unit
                else -> {
                    // Both throttle stamps are set before the save, so the interval and seek
                    // checks count from this write.
                    lastWatchHistorySaveTime = currentTime
                    lastWatchHistorySavedPositionSeconds = positionSeconds
                    // Stream details are kept for resume only from 30 seconds on, so at 29 seconds
                    // the hash, addon id and source are all null.
                    val streamKeyForResume = if (positionSeconds >= 30L) {
                        buildStreamKey(streamForScrobble)
                    } else null
                    val addonIdForResume = if (positionSeconds >= 30L) {
                        streamForScrobble?.addonId?.takeIf { it.isNotBlank() }
                    } else null
                    val streamSourceForResume = if (positionSeconds >= 30L) {
                        // Source text is cut to its first 200 characters and dropped when blank.
                        streamForScrobble?.source?.take(200)?.takeIf { it.isNotBlank() }
                    } else null
                    watchHistoryRepository.saveProgress(
                        mediaType = currentMediaType,
                        mediaId = currentMediaId,
                        title = currentTitle,
                        posterPath = currentPoster,
                        backdropPath = currentBackdrop,
                        seasonNumber = currentSeason,
                        episodeNumber = currentEpisode,
                        episodeTitle = currentEpisodeTitle,
                        progressPercent = progressFraction,
                        durationSeconds = durationSeconds,
                        positionSeconds = positionSeconds,
                        streamInfoHash = streamKeyForResume,
                        streamAddonId = addonIdForResume,
                        streamSource = streamSourceForResume,
                        sessionStartTime = playbackSessionStartTime,
                    )

                    if (progressPercent < 90) {
                        // Mirrors the row into the local continue-watching list, preferring
                        // currentItemTitle over currentTitle when it is non-empty; progress goes
                        // in as the whole percent, unlike the fraction saved above.
                        traktRepository.saveLocalContinueWatching(
                            mediaType = currentMediaType,
                            mediaId = currentMediaId,
                            title = if (currentItemTitle.isNotEmpty()) currentItemTitle else currentTitle,
                            posterPath = currentPoster,
                            backdropPath = currentBackdrop,
                            catalogSeason = currentSeason,
                            catalogEpisode = currentEpisode,
                            displaySeason = currentDisplaySeason,
                            displayEpisode = currentDisplayEpisode,
                            episodeTitle = currentEpisodeTitle,
                            progress = progressPercent,
                            positionSeconds = positionSeconds,
                            durationSeconds = durationSeconds,
                            streamInfoHash = streamKeyForResume,
                            streamAddonId = addonIdForResume,
                            streamSource = streamSourceForResume,
                            addonNativeId = mediaRepository.getCachedItem(currentMediaType, currentMediaId)?.addonNativeId,
                            addonNativeAddonId = mediaRepository.getCachedItem(currentMediaType, currentMediaId)?.addonNativeAddonId,
                            addonNativeType = mediaRepository.addonNativeType(currentMediaId)?.name,
                        )

                        // Cloud pushes during playback have their own CLOUD_PUSH_INTERVAL_MS gate,
                        // and runCatching discards any failure.
                        if (currentTime - lastCloudPushTime >= CLOUD_PUSH_INTERVAL_MS) {
                            lastCloudPushTime = currentTime
                            runCatching {
                                cloudSyncRepository.pushToCloud()
                            }
                        }
                    }

                    // 4 is the ended playback state
                    if (!isPlaying || playbackState == 4 || progressPercent >= 90) {
                        // On pause or end the state is pushed and the launcher list refreshed
                        // right away, each wrapped on its own so one failure does not skip the
                        // other.
                        runCatching {
                            cloudSyncRepository.pushToCloud()
                        }
                        runCatching {
                            launcherContinueWatchingRepository.refreshForCurrentProfile()
                        }
                    }
                }
            }

            // Completion runs at most once while hasMarkedWatched stays set, on the ended state or
            // at 90 percent, independent of the progress-row throttle above.
            if (!isScrobbleLiveContent && !hasMarkedWatched &&
                (playbackState == 4 || progressPercent >= 90)
            ) {
                // Set before the remote calls, so a failure in them does not make the next tick
                // repeat completion.
                hasMarkedWatched = true
                try {
                    remoteSyncManager.scrobbleStop(
                        currentMediaType,
                        currentMediaId,
                        derivedPercent,
                        currentSeason,
                        currentEpisode,
                        isAnime = isCurrentAnime(),
                    )
                } catch (e: Exception) {
                    if (e is CancellationException) throw e
                }

                try {
                    val season = currentSeason
                    val episode = currentEpisode
                    // If this call throws, the local removal below is skipped and the outer catch
                    // absorbs the error.
                    remoteSyncManager.dismissContinueWatching(currentMediaType, currentMediaId, season, episode)
                    val type = currentMediaType
                    val mediaId = currentMediaId
                    // Up to two attempts to drop the finished item from the local history
                    for (attempt in 1..2) {
                        // Tries the local removal twice with 500 ms between attempts; a TV item
                        // lacking season or episode, or any other media type, removes nothing and
                        // leaves the loop at once.
                        try {
                            if (type == MediaType.TV && season != null && episode != null) {
                                watchHistoryRepository.removeFromHistory(mediaId, season, episode)
                            } else if (type == MediaType.MOVIE) {
                                watchHistoryRepository.removeFromHistory(mediaId, null, null)
                            }
                            break
                        } catch (e: Exception) {
                            if (attempt < 2) delay(500)
                        }
                    }
                } catch (e: Exception) {
                    if (e is CancellationException) throw e
                }

                runCatching {
                    traktRepository.removeFromContinueWatchingCache(
                        currentMediaId,
                        currentSeason,
                        currentEpisode,
                        currentMediaType,
                    )
                }

                // Only TV items store a next-episode entry after completion.
                if (currentMediaType == MediaType.TV) {
                    try {
                        persistNextEpisodeAfterCompletion()
                    } catch (e: Exception) {
                        if (e is CancellationException) throw e
                    }
                }

                runCatching {
                    cloudSyncRepository.pushToCloud()
                }

                runCatching {
                    launcherContinueWatchingRepository.refreshForCurrentProfile()
                }
            }

            // Stored last, so the next call sees this tick's state as the previous one for its
            // transition checks.
            lastIsPlaying = isPlaying
        }
    }
}
