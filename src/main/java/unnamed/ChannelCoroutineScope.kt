package unnamed

import kotlinx.coroutines.CoroutineScope

/**
 * Adds access to the backing channel on top of the scope and the sink.
 */
public interface ChannelCoroutineScope<E> : CoroutineScope, ElementSink<E> {
    val channel: ElementChannel<E>
}
