/*
 * Internal-API handle that exposes an optional parent job and a cancellation callback.
 */
package unnamed

@InternalApi
interface ChildJob : BaseHandle {
	public val parent: CoroutineJob?

	public fun childCancelled(cause: Throwable): Boolean
}
