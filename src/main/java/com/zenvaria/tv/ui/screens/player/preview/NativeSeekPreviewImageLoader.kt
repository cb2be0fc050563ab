/*
 * Adapts a native preview adapter to the image-loader interface by copying the bitmap, positions
 * and cue bounds into a SeekPreviewImage, and by forwarding close.
 */
package com.zenvaria.tv.ui.screens.player.preview

/**
 * Exposes a native preview adapter as a [SeekPreviewImageLoader].
 */
fun nativeSeekPreviewImageLoader(adapter: NativeSeekPreviewAdapter): SeekPreviewImageLoader =
    NativeSeekPreviewImageLoader(adapter)

private class NativeSeekPreviewImageLoader(
    private val adapter: NativeSeekPreviewAdapter,
) : SeekPreviewImageLoader {
    // A null adapter result stays null.
    override suspend fun load(positionMs: Long): SeekPreviewImage? = adapter.load(positionMs)?.run {
        SeekPreviewImage(bitmap, actualPositionMs, cueStartMs, cueEndMs)
    }

    override fun close() = adapter.close()
}
