package com.zenvaria.tv.ui.screens.player.engine.exoplayer

import android.content.Context
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.audio.AudioSink
import androidx.media3.exoplayer.audio.ForwardingAudioSink
import com.zenvaria.tv.ui.screens.player.subtitles.SubtitleAutoSync
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference

/**
 * The player's renderers: Media3's defaults (with extension decoders preferred off), plus the
 * subtitle timing the auto-sync found, which the subtitle rendering reads, and the profile's audio
 * delay, which the audio clock carries.
 */
class AiSubtitleRenderersFactory(context: Context) : DefaultRenderersFactory(context.applicationContext) {
    /** The offset the auto-sync applies to the shown subtitle; null for none. */
    val autoSync: AtomicReference<SubtitleAutoSync?> = AtomicReference(null)

    /** The audio delay in ms: the audio is heard this much later than the picture (earlier if negative). */
    val audioDelayMs = AtomicLong(0L)

    init {
        setEnableDecoderFallback(true)
    }

    // The picture follows the audio clock, so a clock ahead of the audio played shows the picture
    // earlier than its sound.
    override fun buildAudioSink(context: Context, enableFloatOutput: Boolean, enableAudioTrackPlaybackParams: Boolean): AudioSink? =
        super.buildAudioSink(context, enableFloatOutput, enableAudioTrackPlaybackParams)?.let { sink ->
            object : ForwardingAudioSink(sink) {
                override fun getCurrentPositionUs(sourceEnded: Boolean): Long {
                    val position = super.getCurrentPositionUs(sourceEnded)
                    return if (position == AudioSink.CURRENT_POSITION_NOT_SET) position else position + audioDelayMs.get() * 1000L
                }
            }
        }
}
