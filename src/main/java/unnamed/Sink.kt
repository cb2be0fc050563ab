/*
 * Byte destination that is written from a Buffer, flushed, closed and bounded by a Timeout.
 */
package unnamed

import java.io.Closeable
import java.io.Flushable

interface Sink : Closeable, Flushable {
	/**
	 * byteCount is a Long, so a single write can exceed Int range.
	 */
	fun write(
		source: Buffer,
		byteCount: Long,
	)

	override fun close()

	override fun flush()

	fun timeout(): Timeout
}
