/*
 * On disposal, asks FrameRateUtils to restore the original mode for the activity; nothing happens
 * when the activity is null.
 */
package com.zenvaria.tv.ui.screens.player

import android.app.Activity

import androidx.compose.runtime.DisposableEffectResult

import com.zenvaria.tv.util.FrameRateUtils

class RestoreFrameRateResult(
    private val frameRateActivity: Activity?
) : DisposableEffectResult {
    override fun dispose() {
        frameRateActivity?.let { FrameRateUtils.restoreOriginalMode(it) }
    }
}
