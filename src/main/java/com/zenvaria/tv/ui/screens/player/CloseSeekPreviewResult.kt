/*
 * Closes the seek preview frame provider when the Compose effect that created this result is
 * disposed.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.compose.runtime.DisposableEffectResult

import com.zenvaria.tv.ui.screens.player.preview.SeekPreviewFrameProvider

class CloseSeekPreviewResult(
    private val seekPreviewProvider: SeekPreviewFrameProvider
) : DisposableEffectResult {
    override fun dispose() {
        seekPreviewProvider.close()
    }
}
