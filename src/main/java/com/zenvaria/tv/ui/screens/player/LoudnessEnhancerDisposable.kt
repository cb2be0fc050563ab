/*
 * Disables and releases an optional loudness enhancer when a Compose disposable effect leaves
 * composition.
 */
package com.zenvaria.tv.ui.screens.player

import android.media.audiofx.LoudnessEnhancer
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

class LoudnessEnhancerDisposable(
    private val scope: DisposableEffectScope,
    private val enhancer: LoudnessEnhancer?
) : DisposableEffectResult {
    override fun dispose() {
        // Any error from disabling or releasing is swallowed so disposal never throws.
        try {
            enhancer?.setEnabled(false)
            enhancer?.release()
        } catch (e: Throwable) {}
    }
}
