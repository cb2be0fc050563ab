package com.zenvaria.tv.ui.screens.player

import androidx.media3.common.Player
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout
import java.util.concurrent.CancellationException

/**
 * Saves the final progress as 100 percent, not playing, in the ended state, then leaves the
 * player.
 */
suspend fun finishPlaybackSave(
    viewModel: com.zenvaria.tv.ui.screens.player.PlayerViewModel,
    finalPosition: Long,
    finalDuration: Long,
    onExitPlayer: () -> Unit
) {
    try {
        // Wait at most two seconds for the save.
        withTimeout(2_000L) {
            viewModel.saveProgressAndWait(
                finalPosition,
                finalDuration,
                100,
                false,
                Player.STATE_ENDED
            )
        }
    } catch (e: TimeoutCancellationException) {
        // A slow save does not stop the exit.
    } catch (e: CancellationException) {
        // Rethrows so coroutine cancellation still propagates.
        throw e
    } catch (e: Exception) {
        // A failed save does not stop the exit.
    }
    // Reached after the save completes, times out, or fails with an ordinary exception.
    onExitPlayer()
}
