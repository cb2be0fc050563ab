/*
 * Combines a coroutine scope with a send channel and exposes the underlying channel.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.SendChannel

public interface ChannelCoroutineScope<E> : CoroutineScope, SendChannel<E> {
    val channel: SendChannel<E>
}
