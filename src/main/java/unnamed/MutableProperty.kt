/*
 * Adds a setter taking a receiver, a property reference and an untyped value to a readable
 * property.
 */
package unnamed

interface MutableProperty<T, V> : ReadableProperty<T, V> {
    fun setValue(thisRef: Any?, property: PropertyRef<*>?, value: Any?)
}
