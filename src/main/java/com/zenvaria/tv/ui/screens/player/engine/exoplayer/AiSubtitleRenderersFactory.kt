package com.zenvaria.tv.ui.screens.player.engine.exoplayer

import android.content.Context
import androidx.media3.exoplayer.DefaultRenderersFactory
import com.zenvaria.tv.ui.screens.player.subtitles.SubtitleAutoSync
import java.util.concurrent.atomic.AtomicReference

/**
 * The player's renderers: Media3's defaults (with extension decoders preferred off), plus the
 * subtitle timing the auto-sync found, which the subtitle rendering reads.
 */
class AiSubtitleRenderersFactory(context: Context) : DefaultRenderersFactory(context.applicationContext) {
    /** The offset the auto-sync applies to the shown subtitle; null for none. */
    val autoSync: AtomicReference<SubtitleAutoSync?> = AtomicReference(null)

    init {
        setEnableDecoderFallback(true)
    }
}
