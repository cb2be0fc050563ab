package com.zenvaria.tv.data.repository;

import kotlin.jvm.functions.Function0;

/**
 * No-argument action forwarding to the resolveMovieStreamsProgressive lambda.
 */
public final class MovieStreamsThunk implements Function0 {
    /**
     * Holds no state, so every call forwards to emptyStreams the same way.
     */
    @Override
    public Object invoke() {
        return StreamRepository$resolveMovieStreamsProgressive$1.emptyStreams();
    }
}
