/*
 * When the effect is disposed, tells the view model that live TV playback is no longer active by
 * passing false.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.DisposableEffectResult

import com.zenvaria.tv.ui.screens.tv.TvViewModel

class PlaybackActiveDisposable(
    private val viewModel: TvViewModel
) : DisposableEffectResult {
    override fun dispose() = viewModel.setLiveTvPlaybackActive(false)
}
