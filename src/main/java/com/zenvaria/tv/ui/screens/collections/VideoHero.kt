@file:JvmName("VideoHeroKt")

package com.zenvaria.tv.ui.screens.collections

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.State
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.media3.exoplayer.ExoPlayer

/**
 * The video hero's player follows the screen's lifecycle: it pauses while the screen is not
 * resumed and plays again on resume while [shouldPlay] holds; leaving releases it.
 */
fun videoHeroPlayerEffect(
    lifecycleOwner: LifecycleOwner,
    player: ExoPlayer,
    shouldPlay: State<Boolean>,
    scope: DisposableEffectScope
): DisposableEffectResult {
    val observer = LifecycleEventObserver { _, event ->
        when (event) {
            Lifecycle.Event.ON_PAUSE -> player.pause()
            Lifecycle.Event.ON_RESUME -> if (shouldPlay.value) player.play()
            else -> Unit
        }
    }
    lifecycleOwner.lifecycle.addObserver(observer)
    return object : DisposableEffectResult {
        override fun dispose() {
            lifecycleOwner.lifecycle.removeObserver(observer)
            player.release()
        }
    }
}
