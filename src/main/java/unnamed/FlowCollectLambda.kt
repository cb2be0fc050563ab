package unnamed

import kotlinx.coroutines.CoroutineScope

// Mode 0 waits for the init task and then collects coordinator updates;
// any other mode returns the current final state or reads it anew.
public class FlowCollectLambda(val flow: CachedDataStore, val mode: Byte) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        if (mode.toInt() == 0) {
            (flow.initTask.job as Awaitable).await()
            FlowBuffers.buffer(flow.coordinator().updates(), -1).collect(UpdateCollector(0, flow))
            return Unit
        } else {
            val cache = flow.cache
            // A final state is returned as it is, and initialize is not called again.
            if (cache.currentState() is FinalState) {
                return cache.currentState()
            }
            try {
                flow.initialize()
            } catch (error: Throwable) {
                // A failed initialize is returned as a ReadFailure and is not rethrown.
                return ReadFailure(error, -1)
            }
            return flow.readData(false)
        }
    }
}
