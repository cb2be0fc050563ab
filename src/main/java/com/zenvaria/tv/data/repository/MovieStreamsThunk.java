package com.zenvaria.tv.data.repository;

import unnamed.NoArgAction;

/**
 * No-argument action forwarding to the resolveMovieStreamsProgressive lambda.
 */
public final class MovieStreamsThunk implements NoArgAction {
    /**
     * Holds no state, so every call forwards to emptyStreams the same way.
     */
    @Override
    public Object invoke() {
        return StreamRepository$resolveMovieStreamsProgressive$1.emptyStreams();
    }
}
