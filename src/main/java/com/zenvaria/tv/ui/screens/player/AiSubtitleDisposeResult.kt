/*
 * Undoes the AI subtitle wiring when the owning Compose effect leaves composition, clearing the
 * factory's callbacks and the view model's providers before disconnecting the live service.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.compose.runtime.DisposableEffectResult

import com.zenvaria.tv.ui.screens.player.engine.exoplayer.AiSubtitleRenderersFactory

class AiSubtitleDisposeResult(
    private val aiRenderersFactory: AiSubtitleRenderersFactory,
    private val viewModel: PlayerViewModel
) : DisposableEffectResult {
    override fun dispose() {
        // The safe call skips this step when the factory has no audio capture processor.
        aiRenderersFactory.audioCaptureProcessor?.onChunk = null
        aiRenderersFactory.autoSync.set(null)
        viewModel.bufferedReferenceIntervalsProvider = null
        viewModel.bufferedCueTextsProvider = null
        viewModel.bufferedReferenceCuesProvider = null
        viewModel.selectedTextTrackProvider = null
        viewModel.geminiLiveService.disconnect()
    }
}
