/*
 * Empty marker interface parameterised by a comparable type.
 */
package unnamed

interface SortKey<T : Comparable<T>>
