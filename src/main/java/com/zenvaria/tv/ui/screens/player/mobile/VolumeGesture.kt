/*
 * Maps one vertical drag onto two controls. Values 0..1 set the music stream volume as a fraction
 * of maxVolume. Values 1..2 hold the stream at its maximum and turn the excess into a 0..15 dB
 * boost, reported through onVolumeBoostChange. volumeRange picks the bounds from the current value
 * and any active boost, so the range offered below 1 ends at 1 and the boosted range starts at 1.
 * Each stream write is also recorded in lastKnownStreamVolume.
 */
package com.zenvaria.tv.ui.screens.player.mobile

import android.media.AudioManager
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.dp
import com.zenvaria.tv.ui.screens.player.PlayerUiState
import kotlin.math.roundToInt

/**
 * Vertical drag adjusts the music stream volume up to its maximum and above
 * that the volume boost (0..15 dB), unless the player is locked, a panel is
 * open, an error is shown or the heartbeat is loading.
 */
internal suspend fun PointerInputScope.volumeGesture(
    anyPanelOpen: Boolean,
    uiState: PlayerUiState,
    isHeartbeatLoading: Boolean,
    isLocked: MutableState<Boolean>,
    volumeLevel: MutableFloatState,
    showControls: MutableState<Boolean>,
    volumeIndicatorTrigger: MutableIntState,
    maxVolume: Int,
    audioManager: AudioManager?,
    onVolumeBoostChange: (Int) -> Unit,
    lastKnownStreamVolume: MutableIntState
) {
    if (isLocked.value || anyPanelOpen || uiState.error != null || isHeartbeatLoading) return

    detectPlayerVerticalAdjustmentGesture(
        edgeWidth = 28.dp.toPx(),
        maximumFractionFromTop = 0.95f,
        valueRange = { volumeRange(uiState, it) },
        currentValue = { volumeLevel.getVolumeLevel() },
        dismissal = {
            volumeIndicatorTrigger.dismissVolumeIndicator(showControls)
        },
        apply = { updated ->
            volumeLevel.floatValue = updated
            volumeIndicatorTrigger.value += 1
            if (updated <= 1f) {
                // Example: maxVolume 15 and updated 0.5 give 7.5, which rounds to 8; the clamp
                // keeps the index within 0..maxVolume.
                val streamTarget = (updated * maxVolume).roundToInt()
                    .coerceIn(0, maxVolume)
                lastKnownStreamVolume.intValue = streamTarget
                audioManager?.setStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    streamTarget,
                    0
                )
                // Returning to 1 or below clears any active boost.
                if (uiState.volumeBoostDb > 0) onVolumeBoostChange(0)
            } else {
                lastKnownStreamVolume.intValue = maxVolume
                audioManager?.setStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    maxVolume,
                    0
                )
                // Example: updated 1.4 gives 0.4 × 15 = 6 dB, and updated 2.0 gives the cap of 15.
                val boostTarget = ((updated - 1f) * 15f).roundToInt().coerceIn(0, 15)
                // Skips the callback while small drags round to the boost already in effect.
                if (boostTarget != uiState.volumeBoostDb) {
                    onVolumeBoostChange(boostTarget)
                }
            }
        }
    )
}

// Below 1 the drag spans the stream volume, above it the boost range.
private fun volumeRange(uiState: PlayerUiState, current: Float): ClosedFloatingPointRange<Float> {
    // Example: with no boost, current 0.5 gives 0..1 and current 1.0 gives 0..2, while current 1.3
    // gives 1..2. With a boost active and current below 0.999, both bounds are 1. The margins
    // around 1 decide which side a value near 1 counts as.
    val min = if (uiState.volumeBoostDb > 0 || current > 1.005f) 1f else 0f
    val max = if (current < 0.999f) 1f else 2f
    return min..max
}

private fun MutableFloatState.getVolumeLevel(): Float = floatValue

private fun MutableIntState.dismissVolumeIndicator(
    showControls: androidx.compose.runtime.MutableState<Boolean>
) {
    showControls.value = false
    value += 1
}
