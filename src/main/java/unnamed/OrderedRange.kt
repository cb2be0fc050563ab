package unnamed

/**
 * A range of values of comparable type.
 */
interface OrderedRange<T : Comparable<T>> : BoundedRange<T> {
    /**
     * Compares two comparable bounds and reports the result as a Boolean.
     */
    fun compare(start: Comparable<T>, endExclusive: Comparable<T>): Boolean
}
