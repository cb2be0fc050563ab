/*
 * Generic range of Comparable values; implementers must supply isEmpty themselves.
 */
package unnamed

public interface ClosedRange<T : Comparable<T>> {
	public val start: T

	public val endInclusive: T

	public fun isEmpty(): Boolean
}
