// Stand-in for androidx.media3:media3-inspector's FrameExtractor (not served by Maven Central):
// the builder and frame calls the seek preview makes. Frames come from the platform's
// MediaMetadataRetriever at the media item's address (nearest sync frame when the seek
// parameters allow a tolerance, the exact frame otherwise), sized by the Media3 Presentation
// effects given, on one background thread.
package androidx.media3.inspector

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import androidx.media3.common.Effect
import androidx.media3.common.MediaItem
import androidx.media3.effect.Presentation
import androidx.media3.exoplayer.SeekParameters
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.ListeningExecutorService
import com.google.common.util.concurrent.MoreExecutors
import java.util.concurrent.Executors

class FrameExtractor private constructor(
    private val context: Context,
    private val mediaItem: MediaItem,
    private val seekParameters: SeekParameters,
    private val effects: List<Effect>,
) {
    /** A decoded frame: where it lies in the media and its picture. */
    class Frame(val presentationTimeMs: Long, val bitmap: Bitmap)

    class Builder(private val context: Context, private val mediaItem: MediaItem) {
        private var seekParameters: SeekParameters = SeekParameters.DEFAULT
        private var effects: List<Effect> = emptyList()

        fun setSeekParameters(seekParameters: SeekParameters): Builder = apply { this.seekParameters = seekParameters }

        // Decoding here is the platform's; the codec preference has nothing to choose between.
        fun setMediaCodecSelector(mediaCodecSelector: MediaCodecSelector): Builder = this

        fun setEffects(effects: List<Effect>): Builder = apply { this.effects = effects }

        fun build(): FrameExtractor = FrameExtractor(context, mediaItem, seekParameters, effects)
    }

    private val executor: ListeningExecutorService =
        MoreExecutors.listeningDecorator(Executors.newSingleThreadExecutor())
    private val retriever = MediaMetadataRetriever()
    private var opened = false

    /** The frame at [positionMs] (within the seek tolerance); fails when none can be decoded there. */
    fun getFrame(positionMs: Long): ListenableFuture<Frame> = executor.submit<Frame> {
        if (!opened) {
            val uri = mediaItem.localConfiguration?.uri ?: throw IllegalStateException("No media address")
            if (uri.scheme == "http" || uri.scheme == "https") {
                retriever.setDataSource(uri.toString(), emptyMap())
            } else {
                retriever.setDataSource(context, uri)
            }
            opened = true
        }
        val timeUs = positionMs * 1000L
        val tolerant = seekParameters.toleranceBeforeUs > 0 || seekParameters.toleranceAfterUs > 0
        val option = if (tolerant) MediaMetadataRetriever.OPTION_CLOSEST_SYNC else MediaMetadataRetriever.OPTION_CLOSEST
        val bitmap = retriever.getFrameAtTime(timeUs, option)
            ?: throw IllegalStateException("No frame at ${positionMs}ms")
        Frame(positionMs, present(bitmap))
    }

    /** The picture fitted into the size the Presentation effects give it. */
    private fun present(bitmap: Bitmap): Bitmap {
        var result = bitmap
        for (effect in effects) {
            if (effect !is Presentation) continue
            val size = effect.configure(result.width, result.height)
            val scale = minOf(size.width.toFloat() / result.width, size.height.toFloat() / result.height)
            val width = (result.width * scale).toInt().coerceAtLeast(1)
            val height = (result.height * scale).toInt().coerceAtLeast(1)
            if (width != result.width || height != result.height) {
                result = Bitmap.createScaledBitmap(result, width, height, true)
            }
        }
        return result
    }

    fun close() {
        executor.execute { runCatching { retriever.release() } }
        executor.shutdown()
    }
}
