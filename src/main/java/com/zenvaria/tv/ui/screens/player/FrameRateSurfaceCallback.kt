/*
 * Mirrors a SurfaceHolder's lifecycle into Compose state: the holder's surface is published on
 * creation and on every change, and it is cleared to null on destruction so readers never keep a
 * destroyed surface.
 */
package com.zenvaria.tv.ui.screens.player

import android.view.Surface
import android.view.SurfaceHolder
import androidx.compose.runtime.MutableState

class FrameRateSurfaceCallback(
    private val frameRateSurface: MutableState<Surface?>
) : SurfaceHolder.Callback {
    override fun surfaceCreated(holder: SurfaceHolder) {
        frameRateSurface.value = holder.surface
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        frameRateSurface.value = holder.surface
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        frameRateSurface.value = null
    }
}
