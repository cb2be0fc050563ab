package com.zenvaria.tv.data.repository;

import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlinx.coroutines.Job;

/** Steps of StreamRepository.resolveMovieStreamsProgressive, called through MovieStreamsThunk and StreamThunkDispatcher. */
public final class StreamRepository$resolveMovieStreamsProgressive$1 {
    private StreamRepository$resolveMovieStreamsProgressive$1() {
    }

    public static List emptyStreams() {
        return CollectionsKt.emptyList();
    }

    /** Stops the worker when the collector goes away. */
    public static Unit cancelWorkerJob(Job workerJob) {
        workerJob.cancel((java.util.concurrent.CancellationException) null);
        return Unit.INSTANCE;
    }
}
