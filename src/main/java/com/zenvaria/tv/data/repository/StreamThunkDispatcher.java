/*
 * A no-argument callback that hands the captured Deferred to a cancelWorkerJob helper. Kind 0 uses
 * the episode stream resolver's helper, and any other kind uses the movie stream resolver's
 * helper.
 */
package com.zenvaria.tv.data.repository;

import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.Deferred;

/**
 * Wraps Kotlin functional types as Java-consumable values.
 */
public final class StreamThunkDispatcher implements Function0 {

    public final byte kind;
    public final Deferred source;

    public StreamThunkDispatcher(Deferred source, byte kind) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public Object invoke() {
        switch (kind) {

            case 0:
                return StreamRepository$resolveEpisodeStreamsProgressive$1.cancelWorkerJob(source);
            default:
                return StreamRepository$resolveMovieStreamsProgressive$1.cancelWorkerJob(source);
        }
    }
}
