/*
 * Shared stream view that forwards collection to a wrapped subscribable stream. Fusion requests go
 * through the shared-stream fusion helper, with capacity and overflow passed unchanged.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;

public final class DelegatingFlow implements SharedStream, CancellableStream, FusibleStream {
    public final SubscribableStream flow;

    public DelegatingFlow(SubscribableStream source) {
        this.flow = source;
    }

    @Override
    public final ValueStream fuse(CoroutineContext coroutineContext, int capacity, int overflow) {
        return StreamFusion.fuseShared(this, coroutineContext, capacity, overflow);
    }

    @Override
    public final Object collect(ValueCollector collector, Resumable continuation) {
        this.flow.collect(collector, continuation);
        // Collection of a shared stream never completes normally.
        return SuspendState.COROUTINE_SUSPENDED;
    }
}
