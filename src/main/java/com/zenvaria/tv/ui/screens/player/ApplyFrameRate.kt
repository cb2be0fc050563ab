/*
 * Asks the display to run at the video's frame rate through FrameRateUtils. On Android 12 and
 * later, if that reports no match, it falls back to a fixed-source frame-rate vote on the player
 * surface.
 */
package com.zenvaria.tv.ui.screens.player

import android.app.Activity
import android.os.Build
import android.view.Surface
import androidx.compose.runtime.MutableState
import com.zenvaria.tv.util.FrameRateUtils

suspend fun applyFrameRate(
    targetActivity: Activity,
    playerReleased: MutableState<Boolean>,
    frameRateSurface: MutableState<Surface?>,
    frameRate: Float
) {
    // The negated comparison also turns away NaN, as well as zero and negative rates.
    if (playerReleased.value || !(frameRate > 0f)) return
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        // Rate 0 clears any earlier vote on this surface before matching, and runCatching drops
        // any exception thrown.
        frameRateSurface.value?.takeIf { it.isValid }?.let { safeSurface ->
            runCatching {
                safeSurface.setFrameRate(
                    0f,
                    Surface.FRAME_RATE_COMPATIBILITY_DEFAULT,
                    Surface.CHANGE_FRAME_RATE_ONLY_IF_SEAMLESS
                )
            }
        }
    }
    val matched = FrameRateUtils.matchFrameRateAndWait(targetActivity, frameRate)
    // playerReleased is read again because the player may have been released during the suspending
    // wait.
    if (!matched && !playerReleased.value && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        frameRateSurface.value?.takeIf { it.isValid }?.let { safeSurface ->
            runCatching {
                safeSurface.setFrameRate(
                    frameRate,
                    Surface.FRAME_RATE_COMPATIBILITY_FIXED_SOURCE,
                    Surface.CHANGE_FRAME_RATE_ALWAYS
                )
            }
        }
    }
}
