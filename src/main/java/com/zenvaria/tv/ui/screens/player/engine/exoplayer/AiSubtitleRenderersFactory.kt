package com.zenvaria.tv.ui.screens.player.engine.exoplayer

import android.content.Context
import androidx.media3.common.C
import androidx.media3.common.Format
import android.os.Looper
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ForwardingRenderer
import androidx.media3.exoplayer.Renderer
import androidx.media3.exoplayer.text.TextOutput
import androidx.media3.exoplayer.audio.AudioSink
import androidx.media3.exoplayer.audio.ForwardingAudioSink
import com.zenvaria.tv.ui.screens.player.audiosync.AudioSubtitleSyncController
import com.zenvaria.tv.ui.screens.player.subtitles.SubtitleAutoSync
import java.nio.ByteBuffer
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference

/**
 * The player's renderers: Media3's defaults (with extension decoders preferred off), plus the
 * subtitle timing the auto-sync found, which the subtitle rendering reads, and the profile's audio
 * delay, which the audio clock carries, and the subtitle delay, which the text renderers' clock
 * carries. The audio played is handed to [audioSync] while it listens.
 */
class AiSubtitleRenderersFactory(context: Context) : DefaultRenderersFactory(context.applicationContext) {
    /** The offset the auto-sync applies to the shown subtitle; null for none. */
    val autoSync: AtomicReference<SubtitleAutoSync?> = AtomicReference(null)

    /** The audio delay in ms: the audio is heard this much later than the picture (earlier if negative). */
    val audioDelayMs = AtomicLong(0L)

    /** The subtitle delay in ms: the subtitles show this much later (earlier if negative). */
    val subtitleDelayMs = AtomicLong(0L)

    /** The subtitle sync by listening that hears the audio played; null while none listens. */
    val audioSync: AtomicReference<AudioSubtitleSyncController?> = AtomicReference(null)

    init {
        setEnableDecoderFallback(true)
    }

    // The text renderers run on a clock held back by the subtitle delay.
    override fun buildTextRenderers(context: Context, output: TextOutput, outputLooper: Looper, extensionRendererMode: Int, out: ArrayList<Renderer>) {
        val first = out.size
        super.buildTextRenderers(context, output, outputLooper, extensionRendererMode, out)
        for (i in first until out.size) {
            out[i] = object : ForwardingRenderer(out[i]) {
                override fun render(positionUs: Long, elapsedRealtimeUs: Long) =
                    super.render(positionUs - subtitleDelayMs.get() * 1000L, elapsedRealtimeUs)
            }
        }
    }

    // The picture follows the audio clock, so a clock ahead of the audio played shows the picture
    // earlier than its sound.
    override fun buildAudioSink(context: Context, enableFloatOutput: Boolean, enableAudioTrackPlaybackParams: Boolean): AudioSink? =
        super.buildAudioSink(context, enableFloatOutput, enableAudioTrackPlaybackParams)?.let { sink ->
            object : ForwardingAudioSink(sink) {
                private var format: Format? = null
                private var streamOffsetUs = 0L
                private var lastBufferUs = C.TIME_UNSET

                override fun configure(inputFormat: Format, specifiedBufferSize: Int, outputChannels: IntArray?) {
                    format = inputFormat
                    super.configure(inputFormat, specifiedBufferSize, outputChannels)
                }

                override fun setOutputStreamOffsetUs(outputStreamOffsetUs: Long) {
                    streamOffsetUs = outputStreamOffsetUs
                    super.setOutputStreamOffsetUs(outputStreamOffsetUs)
                }

                // A buffer the sink did not take whole comes again; it is heard once.
                override fun handleBuffer(buffer: ByteBuffer, presentationTimeUs: Long, encodedAccessUnitCount: Int): Boolean {
                    val pcm = format
                    if (presentationTimeUs != lastBufferUs && pcm != null && pcm.pcmEncoding == C.ENCODING_PCM_16BIT) {
                        lastBufferUs = presentationTimeUs
                        audioSync.get()?.onAudio(buffer, presentationTimeUs - streamOffsetUs, pcm.sampleRate, pcm.channelCount)
                    }
                    return super.handleBuffer(buffer, presentationTimeUs, encodedAccessUnitCount)
                }

                override fun getCurrentPositionUs(sourceEnded: Boolean): Long {
                    val position = super.getCurrentPositionUs(sourceEnded)
                    return if (position == AudioSink.CURRENT_POSITION_NOT_SET) position else position + audioDelayMs.get() * 1000L
                }
            }
        }
}
