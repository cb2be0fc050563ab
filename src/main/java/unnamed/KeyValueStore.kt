/*
 * String key-value store: read by key, write a nullable value, or remove a key.
 */
package unnamed

interface KeyValueStore
{

    fun getString(key: String): String
    fun putString(key: String, value: String?)
    fun remove(key: String)

    interface Marker
}
