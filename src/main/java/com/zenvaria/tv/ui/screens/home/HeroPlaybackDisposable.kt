/*
 * Compose effect cleanup that releases the hero preview player and clears the shared handles and
 * the prepared video URL.
 */
package com.zenvaria.tv.ui.screens.home

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer

private class HeroPlaybackDisposable(
    private val heroPlaybackHandles: MutableState<HomeHeroPlaybackHandles?>,
    private val preparedHeroVideoUrl: MutableState<String?>
) : DisposableEffectResult {
    override fun dispose() {
        heroPlaybackHandles.value?.let { handles ->
            handles.player?.let { player -> player.release() }
        }
        // Both states are reset even when no player existed, so later effects start with nothing
        // prepared.
        heroPlaybackHandles.value = null
        preparedHeroVideoUrl.value = null
    }
}

/** The handles of the Netflix home's live-channel preview: its player. */
class HomeHeroPlaybackHandles(val player: ExoPlayer?)
