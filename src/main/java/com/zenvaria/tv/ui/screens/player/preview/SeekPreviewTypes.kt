package com.zenvaria.tv.ui.screens.player.preview

import android.graphics.Bitmap
import com.google.common.util.concurrent.ListenableFuture

/** What the preview of the active source is doing. */
enum class SeekPreviewState { IDLE, UNAVAILABLE }

/** Where a preview picture came from: the source's image loader or a decoded frame. */
enum class SeekPreviewOrigin { PROVIDER, DECODER }

/** How a picture is checked against the target: its cue window, or its decoded timestamp. */
enum class SeekPreviewValidity { CUE, TIMESTAMP }

/** Decodes frames of one source; [frameAt] positions are in milliseconds. */
interface SeekPreviewDecoder<T> {
    fun frameAt(positionMs: Long): ListenableFuture<T>
    fun close()
}

/** A picture for a position, with the cue window it stands for. */
data class SeekPreviewImage(
    val bitmap: Bitmap,
    val actualPositionMs: Long,
    val cueStartMs: Long,
    val cueEndMs: Long,
)

/** Pictures for positions of a source that has its own (e.g. trick-play images); null where it has none. */
interface SeekPreviewImageLoader {
    suspend fun load(positionMs: Long): SeekPreviewImage?
    fun close()
}

/** A source's native preview pictures (e.g. a server's trick-play images), handed on by [nativeSeekPreviewImageLoader]. */
interface NativeSeekPreviewAdapter {
    suspend fun load(positionMs: Long): SeekPreviewImage?
    fun close()
}

/** The source has no preview for a target and no other way to get one. */
class UnsupportedPreviewException(message: String) : Exception(message)

/** What a cached picture shows: the source, the target asked for and where the picture lies. */
data class PreviewMetadata(
    val identity: String,
    val targetPositionMs: Long,
    val actualPositionMs: Long,
    val cueStartMs: Long,
    val cueEndMs: Long,
    val origin: SeekPreviewOrigin,
    val validity: SeekPreviewValidity,
) {
    /** True when the picture stands for [positionMs]: inside its cue, or within the decode tolerance of its timestamp. */
    fun matches(positionMs: Long): Boolean = when (validity) {
        SeekPreviewValidity.CUE -> positionMs in cueStartMs..cueEndMs
        SeekPreviewValidity.TIMESTAMP -> kotlin.math.abs(actualPositionMs - positionMs) <= FRAME_TOLERANCE_MS
    }

    companion object {
        /** A decoded frame may lie this far either side of its target (the extractor's seek tolerance). */
        const val FRAME_TOLERANCE_MS = 5_000L
    }
}

/** A preview picture as the caches keep it. */
data class CachedPreview(
    val bitmap: Bitmap,
    val metadata: PreviewMetadata,
)

/** [bitmap] scaled down to at most [maxWidthPx] wide (keeping its aspect); smaller pictures stay as they are. */
fun normalizeFrame(bitmap: Bitmap, maxWidthPx: Int): Bitmap {
    if (maxWidthPx <= 0 || bitmap.width <= maxWidthPx) return bitmap
    val height = (bitmap.height.toLong() * maxWidthPx / bitmap.width).toInt().coerceAtLeast(1)
    return Bitmap.createScaledBitmap(bitmap, maxWidthPx, height, true)
}
