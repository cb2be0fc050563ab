/*
 * Sending side of a channel: it sends by suspending or trying, closes with an optional cause, and
 * registers a handler for closing.
 */
package unnamed

public interface SendChannel<in E> {
    public suspend fun send(element: E): Any?

    public val isClosedForSend: Boolean

    public fun invokeOnClose(handler: (Throwable?) -> Unit)

    public fun close(cause: Throwable?): Boolean

    public fun trySend(element: Any?): Any?
}
