package com.zenvaria.tv.data.repository;

import kotlin.Unit;
import kotlinx.coroutines.Job;

/** Step of StreamRepository.resolveEpisodeStreamsProgressive, called through StreamThunkDispatcher kind 0. */
public final class StreamRepository$resolveEpisodeStreamsProgressive$1 {
    private StreamRepository$resolveEpisodeStreamsProgressive$1() {
    }

    /** Stops the worker when the collector goes away. */
    public static Unit cancelWorkerJob(Job workerJob) {
        workerJob.cancel((java.util.concurrent.CancellationException) null);
        return Unit.INSTANCE;
    }
}
