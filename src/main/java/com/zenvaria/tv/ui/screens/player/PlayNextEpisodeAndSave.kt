/*
 * Saves the current playback progress and then switches to the next episode. The save gets at most
 * two seconds. A timeout or an ordinary failure is ignored so the next episode still starts.
 * Cancellation of the caller stops the switch.
 */
package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.data.model.EpisodeIdentity
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout

suspend fun playNextEpisodeAndSave(
    args: PlayerScreenArgs,
    nextIdentity: EpisodeIdentity,
    nextAddonId: String?,
    nextSourceName: String?,
    nextBingeGroup: String?,
    viewModel: PlayerViewModel,
    positionSnapshot: Long,
    durationSnapshot: Long,
    progressPercentSnapshot: Int,
    playbackStateSnapshot: Int
) {
    try {
        // Timeout is in milliseconds. The snapshot values are passed as given, and scrobbling is
        // turned off for this save.
        withTimeout(2_000) {
            viewModel.saveProgressAndWait(
                positionMs = positionSnapshot,
                durationMs = durationSnapshot,
                progressPercent = progressPercentSnapshot,
                shouldScrobble = false,
                currentPlaybackState = playbackStateSnapshot
            )
        }
    } catch (e: TimeoutCancellationException) {
    } catch (e: CancellationException) {
        // TimeoutCancellationException is a CancellationException, so the earlier catch has to
        // come first. Any other cancellation is rethrown, which skips onPlayNext.
        throw e
    } catch (e: Exception) { }

    // Reached when the save completes, times out, or fails with a non-cancellation error.
    args.onPlayNext(nextIdentity, nextAddonId, nextSourceName, nextBingeGroup)
}
