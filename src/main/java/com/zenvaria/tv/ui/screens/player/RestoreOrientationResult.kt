/*
 * Sets the activity's requested orientation back to the saved value on disposal; a null activity
 * is left untouched.
 */
package com.zenvaria.tv.ui.screens.player

import android.app.Activity

import androidx.compose.runtime.DisposableEffectResult

class RestoreOrientationResult(
    private val activity: Activity?,
    private val previousOrientation: Int
) : DisposableEffectResult {
    override fun dispose() {
        activity?.requestedOrientation = previousOrientation
    }
}
