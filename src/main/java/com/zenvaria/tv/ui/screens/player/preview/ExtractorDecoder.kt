package com.zenvaria.tv.ui.screens.player.preview

import androidx.media3.inspector.FrameExtractor
import com.google.common.util.concurrent.ListenableFuture

// Wraps a Media3 frame extractor and tracks its requests on the optional range proxy.
internal class ExtractorDecoder(
    private val proxy: SeekPreviewRangeProxy?,
    private val extractor: FrameExtractor,
) : SeekPreviewDecoder<FrameExtractor.Frame> {
    override fun frameAt(positionMs: Long): ListenableFuture<FrameExtractor.Frame> {
        // Each frame request is recorded on the proxy before the extractor starts fetching; a null
        // proxy skips tracking.
        proxy?.beginRequest()
        return extractor.getFrame(positionMs)
    }

    override fun close() {
        // The proxy request is ended before the extractor is closed.
        proxy?.endRequest()
        extractor.close()
    }
}
