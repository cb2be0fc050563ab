/*
 * Resolves one preview frame. It tries the source's image loader first. If that yields nothing, it
 * falls back to a decoder when the source allows extraction, isn't adaptive and hasn't disabled
 * decoding. The image then gets metadata and is dropped if it doesn't cover the target. Otherwise
 * it is resized and delivered only while the source is still active. After delivery it goes to the
 * memory cache and the disk writer queue.
 */
package com.zenvaria.tv.ui.screens.player.preview

import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import android.util.Log

internal class FrameResultLoader(
    private val source: SeekPreviewFrameProvider.ActiveSource,
    private val target: Long,
    private val background: Boolean,
    private val provider: SeekPreviewFrameProvider,
    private val requestId: Long,
) {
    suspend fun run(): SeekPreviewFrame? {
            val loaded = source.images?.load(target)
            val extracted = if (loaded != null) {
                SeekPreviewOrigin.PROVIDER to loaded
            } else {
                // Background requests never fall back to decoding when a loader exists, so a
                // loader miss just yields null.
                if (background && source.images != null) return null
                if (source.source.allowExtraction && !source.source.isAdaptive && !source.decoderDisabled) {
                    // The override receives the adjusted decode position, while Media3 extraction
                    // receives the raw target.
                    SeekPreviewOrigin.DECODER to
                        (provider.decoderOverride?.invoke(source.source, provider.decodePosition(source, target))
                            ?: provider.extractWithMedia3(source, target))
                } else {
                    SeekPreviewOrigin.PROVIDER to null
                }
            }
            // Stops a cancelled request after the possibly slow load, before any status update or
            // caching.
            currentCoroutineContext().ensureActive()
            val (origin, image) = extracted
            if (image == null) {
                if (source.images == null) {
                    // Without a loader, a missing image is thrown to the caller instead of being
                    // reported as a status.
                    throw UnsupportedPreviewException("No preview for target")
                }
                // Only foreground requests mark the source UNAVAILABLE, tagged with their request
                // id.
                if (!background) {
                    provider.updateStatus(
                        source,
                        SeekPreviewState.UNAVAILABLE,
                        "No image for target",
                        requestId,
                    )
                }
                return null
            }
            // Loader images are tagged as valid for their cue, decoded images for their timestamp.
            val validity = if (origin == SeekPreviewOrigin.PROVIDER) {
                    SeekPreviewValidity.CUE
                } else {
                    SeekPreviewValidity.TIMESTAMP
                }
            val metadata = PreviewMetadata(
                identity = source.identity,
                targetPositionMs = target,
                actualPositionMs = image.actualPositionMs,
                cueStartMs = image.cueStartMs,
                cueEndMs = image.cueEndMs,
                origin = origin,
                validity = validity,
            )
            if (!metadata.matches(target)) {
                // Drop images that do not cover the requested position.
                Log.d("FrameResultLoader", "Frame outside target window")
                return null
            }
            val preview = CachedPreview(
                bitmap = normalizeFrame(image.bitmap, source.source.maxWidthPx),
                metadata = metadata,
            )
            currentCoroutineContext().ensureActive()
            // Only deliver and cache when the source is still the active one.
            val frame = provider.takeIf { it.active === source }?.deliver(source, preview, target, requestId, origin) ?: return null
            val key = provider.frameKey(source, target)
            provider.memoryCache.put(key, preview)
            provider.diskWriter.offer(Pair(key, preview))
            return frame
    }
}
