/*
 * Contract for reading a value of type T from a file stream and writing it back, with a default
 * value.
 */
package unnamed

import androidx.datastore.core.CorruptionException
import java.io.FileInputStream
import java.io.IOException

/**
 * Reads and writes values of type [T].
 */
public interface DataStoreSerializer<T> {
    public val defaultValue: T

    /**
     * Content that cannot be parsed is reported as CorruptionException.
     */
    @Throws(CorruptionException::class)
    public fun readFrom(input: FileInputStream): T

    @Throws(IOException::class)
    public fun writeTo(value: T, output: StorageOutput)
}
