/*
 * run gives the shared session this source's identity, a decode position the provider derives from
 * the target, a decoder factory and a callback that retains each frame under the original target.
 * The session alone decides when to call the factory, which builds a configured extractor wrapped
 * with the source's range proxy.
 */
package com.zenvaria.tv.ui.screens.player.preview

import android.net.Uri
import androidx.media3.common.MediaItem
import androidx.media3.effect.Presentation
import androidx.media3.exoplayer.SeekParameters
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector
import androidx.media3.inspector.FrameExtractor

// Decodes one frame through the shared decoder session, creating a Media3
// extractor for the source when the session needs one.
internal class FrameExtractionTask(
    private val provider: SeekPreviewFrameProvider,
    private val source: SeekPreviewFrameProvider.ActiveSource,
    private val target: Long,
    private val uri: Uri,
) {
    suspend fun run() =
        provider.decoderSession.frameAt(
            source.identity,
            provider.decodePosition(source, target),
            ::createDecoder,
            { frame -> provider.retainDecodedFrame(source, target, frame) },
        )

    private fun createDecoder(): ExtractorDecoder {
        // Seek tolerance is 5,000,000 µs, 5 s on each side, so the frame may come from up to 5 s
        // away. Output fits a 16:9 box, e.g. width 640 gives 640x360.
        val extractor = FrameExtractor.Builder(provider.appContext, MediaItem.fromUri(uri))
            .setSeekParameters(
                SeekParameters(
                    5_000_000L,
                    5_000_000L,
                )
            )
            .setMediaCodecSelector(MediaCodecSelector.PREFER_SOFTWARE)
            .setEffects(
                listOf(
                    Presentation.createForWidthAndHeight(
                        source.source.maxWidthPx,
                        source.source.maxWidthPx * 9 / 16,
                        Presentation.LAYOUT_SCALE_TO_FIT,
                    ),
                )
            )
            .build()
        return ExtractorDecoder(source.proxy, extractor)
    }
}
