/*
 * Key-based store that saves string sets and loads untyped lists.
 */
package unnamed

interface Storage {
	fun save(
		key: String,
		value: @JvmSuppressWildcards Set<String>,
	)

	fun load(key: String): ArrayList<*>
}
