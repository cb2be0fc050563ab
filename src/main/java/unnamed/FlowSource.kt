/*
 * Source with one suspending collect method that takes a ValueCollector.
 */
package unnamed

public interface FlowSource<T> {
    public suspend fun collect(collector: ValueCollector): Any?
}
