package com.zenvaria.tv.data.repository;

import com.zenvaria.tv.data.model.StreamSource;

import kotlin.jvm.functions.Function1;

import kotlin.text.MatchResult;

/**
 * Java-friendly Function1 wrappers for Kotlin lambda call sites.
 */
public final class StreamDispatcher implements Function1 {

    public final byte kind;

    /**
     * Passed as the first argument to both targets.
     */
    public final StreamRepository repository;

    public StreamDispatcher(StreamRepository repository, byte kind) {
        this.kind = kind;
        this.repository = repository;
    }

    @Override
    public Object invoke(Object argument) {
        // Kind 0 expects a StreamSource and any other kind a MatchResult. A mismatched argument
        // throws ClassCastException.
        switch (kind) {

            case 0:
                return StreamRepository$prewarmStreamsForPlayback$2.canPrewarm(repository, (StreamSource) argument);
            default:
                return StreamRepository$resolveHubCloudChain$2$1.extractHubHref(repository, (MatchResult) argument);
        }
    }
}
