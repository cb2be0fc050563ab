/*
 * Static filters for pre-warming a list of streams. hasUrl keeps streams with a non-blank URL, and
 * canPrewarm defers to StreamRepository.canPrewarmWithoutSideEffects.
 */
package com.zenvaria.tv.data.repository;

import com.zenvaria.tv.data.model.StreamSource;

/**
 * The stream filters of StreamRepository.prewarmStreamsForPlayback, called through
 * FunctionDispatcher kind 21 and StreamDispatcher kind 0.
 */
public final class StreamRepository$prewarmStreamsForPlayback$2 {
    private StreamRepository$prewarmStreamsForPlayback$2() {
    }

    public static boolean hasUrl(StreamSource stream) {
        String url = stream.getUrl();
        // A URL of only whitespace counts as missing.
        return url != null && !url.trim().isEmpty();
    }

    public static boolean canPrewarm(StreamRepository repository, StreamSource stream) {
        return repository.canPrewarmWithoutSideEffects(stream);
    }
}
