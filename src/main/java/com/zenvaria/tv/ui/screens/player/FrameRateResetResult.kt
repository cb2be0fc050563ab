/*
 * On disposal, clears a frame-rate request on the given surface by setting it to zero, but only
 * when wasAlways is true and the device runs API 31 or newer.
 */
package com.zenvaria.tv.ui.screens.player

import android.view.Surface

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

class FrameRateResetResult(
    private val wasAlways: Boolean,
    private val surface: Surface?,
    private val scope: DisposableEffectScope
) : DisposableEffectResult {
    override fun dispose() {
        if (wasAlways && android.os.Build.VERSION.SDK_INT >= 31) {
            val target = surface
            // A missing or invalid surface is skipped, and runCatching keeps an exception from
            // setFrameRate from escaping dispose.
            if (target != null && target.isValid) {
                runCatching {
                    target.setFrameRate(
                        0f,
                        android.view.Surface.FRAME_RATE_COMPATIBILITY_DEFAULT,
                        android.view.Surface.CHANGE_FRAME_RATE_ONLY_IF_SEAMLESS
                    )
                }
            }
        }
    }
}
