/*
 * Gathers several interface implementations in one open class; only reportResult and toString look
 * at the byte tag given to the primary constructor. Instance members cover whole-file locking with
 * growing waits between retries, logging of install results, fixed logger and handler factories,
 * and default-method stubs that subclasses may override. The companion holds stateless helpers for
 * filtering and length-prefixing protocol names, choosing a type projection, building byte
 * payloads, making random ids, and turning files, strings and paths into FsPath through a UTF-8
 * buffer. The only instance state is the tag, and it never changes.
 */
package unnamed

import android.util.Base64
import android.util.Log
import androidx.datastore.core.CorruptionException
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.Serializable
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.net.ServerSocket
import java.nio.ByteBuffer
import java.nio.channels.FileLock
import java.nio.charset.Charset
import java.nio.file.Path
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import org.slf4j.ILoggerFactory
import org.slf4j.spi.MDCAdapter

open class ProfileInstallerHelper(

    // Variant tag: 10 suppresses result logging, 28 reports the "NO_SOURCE" name.
    @JvmField val ignoreResult: Byte

) : ResultReporter, ILoggerFactory, MDCAdapter, LoggerProvider, HandlerFactory, CorruptionCallback,
    ParameterNaming, DefaultMethods, ServerSocketProvider, FileLocking, SourceElementKind, ProtocolEncoding,
    IdentifierSource
{

    // Uses tag 22, which neither reportResult nor toString treats specially, so results are logged
    // and toString is the inherited one.
    constructor(config: FactoryConfig) : this(22.toByte()) {
        ConcurrentHashMap<Any, Any>(3, 1.0f, 2)
    }

    // Takes an exclusive lock over the whole file (position 0, length Long.MAX_VALUE, not shared).
    // It retries only when the lock fails with the deadlock message, and any other IOException
    // propagates at once.
    suspend fun lockWithRetry(
        outputChannel: FileOutputStream,
    ): FileLock {
        // Retry with a doubling wait while the wait is at most 60 seconds.
        var wait = 10L
        // Waits run 10, 20, 40 ms and so on up to 40960 ms, which gives 13 attempts in the loop
        // and about 82 seconds of delay in all. Once wait reaches 81920 the loop ends, and a last
        // attempt follows whose failure is not caught.
        while (wait <= 60000) {
            try {
                return outputChannel.channel.lock(0, Long.MAX_VALUE, false)
            } catch (ex: IOException) {
                // The match is case sensitive, and an exception with a null message counts as no
                // match and is rethrown.
                if (ex.message?.contains("Resource deadlock would occur", false) == true) {
                    // need to retry.
                } else {
                    // error
                    throw ex
                }
            }

            delay(wait)

            wait = wait shl 1
        }

        // finally
        return outputChannel.channel.lock(0, Long.MAX_VALUE, false)
    }

    // Returns false for every method, and invokeDefaultMethod below throws AssertionError, so the
    // base class makes no default-method calls itself.
    open fun isDefaultMethod(
        method: Method,
    ): Boolean {
        return false
    }

    @Throws(
        IllegalAccessException::class,
        InstantiationException::class,
        NoSuchMethodException::class,
        InvocationTargetException::class,
    )
    open fun invokeDefaultMethod(
        method: Method,
        declaringClass: Class<*>,
        proxy: Any?,
        args: Array<Any?>?,
    ): Any? {
        throw AssertionError()
    }

    // Numbers parameters from one: index 0 gives "parameter #1".
    open fun parameterDescription(method: Method, index: Int): String {
        return "parameter #" + (index + 1)
    }

    private fun ignoreReport(result: Int, data: Serializable?) {}

    // Nothing happens when the tag is 10. For any other tag the code is mapped to a name, and only
    // codes 6, 7 and 8 reach the error log.
    final override fun reportResult(
        ignoreResult_: Int,
        throwable: Serializable?,
    ) {
        when (ignoreResult.toInt()) {
            10 -> {}

            else -> {
                val resultName: String

                // Codes 1 to 8, 10 and 11 have names; any other code maps to an empty string,
                // which is never logged.
                resultName = when (ignoreResult_) {

                    1 -> {
                        "RESULT_INSTALL_SUCCESS"
                    }

                    10 -> {
                        "RESULT_INSTALL_SKIP_FILE_SUCCESS"
                    }

                    2 -> {
                        "RESULT_ALREADY_INSTALLED"
                    }

                    11 -> {
                        "RESULT_DELETE_SKIP_FILE_SUCCESS"
                    }

                    3 -> {
                        "RESULT_UNSUPPORTED_ART_VERSION"
                    }

                    4 -> {
                        "RESULT_NOT_WRITABLE"
                    }

                    5 -> {
                        "RESULT_DESIRED_FORMAT_UNSUPPORTED"
                    }

                    6 -> {
                        "RESULT_BASELINE_PROFILE_NOT_FOUND"
                    }

                    7 -> {
                        "RESULT_IO_EXCEPTION"
                    }

                    8 -> {
                        "RESULT_PARSE_EXCEPTION"
                    }

                    else -> {
                        ""
                    }
                }

                when (ignoreResult_) {

                    // The second argument is cast to Throwable here, so for these codes it must be
                    // a Throwable or null. For example, code 7 logs "RESULT_IO_EXCEPTION" under
                    // the "ProfileInstaller" tag with that throwable's stack trace.
                    6,

                    7,

                    8 -> {
                        // print exception
                        Log.e("ProfileInstaller", resultName, throwable as Throwable?)
                    }
                }
            }
        }
    }

    // Every name gets the same SilentLogger.INSTANCE.
    final override fun loggerFor(name: String): LoggerHandle {
        return SilentLogger.INSTANCE
    }

    // Builds a new MergedHandler with tag 2 on each call.
    final override fun createHandler(): MergedHandler {
        return MergedHandler(2.toByte())
    }

    // Rethrows the exception unchanged, so this method never returns a value.
    final override fun onCorruption(e: CorruptionException): Any? {
        throw e
    }

    final override fun toString(): String {
        return when (ignoreResult.toInt()) {
            28 -> "NO_SOURCE"

            else -> super.toString()
        }
    }

    // Returns a new unbound ServerSocket.
    @Throws(IOException::class)
    final override fun create(): ServerSocket {
        return ServerSocket()
    }

    companion object {

        /**
         * Keeps the input order, drops HTTP_1_0 and maps every other entry to its protocol string.
         * Each element must be an HttpProtocol or the cast throws; [HTTP_1_0, HTTP_1_1] yields one
         * name.
         */
        @JvmStatic
        fun alpnProtocolNames(protocols: List<*>): ArrayList<String> {
            val filtered = ArrayList<Any?>()
            val iterator = protocols.iterator()
            while (iterator.hasNext()) {
                val protocol = iterator.next()
                if ((protocol as HttpProtocol) != HttpProtocol.HTTP_1_0) {
                    filtered.add(protocol)
                }
            }
            val names = ArrayList<String>(filtered.size)
            for (protocol in filtered) {
                names.add((protocol as HttpProtocol).protocol)
            }
            return names
        }

        /**
         * A non-raw mode is first replaced by mode 1. Mode ordinal 2 returns Projection(1,
         * erasedUpperBound) at once, and ordinals other than 0, 1 and 2 call Branches.noMatch and
         * return null.
         */
        @JvmStatic
        fun computeProjection(
            parameter: TypeParamInfo,
            attributes: ErasureAttributes,
            erasedUpperBound: TypeRef,
        ): ProjectionBase? {
            var attrs = attributes
            if (!attrs.isRaw) {
                attrs = attrs.withMode(1)
            }
            val ordinal = EnumOrdinals.ordinalOf(attrs.mode)
            if (ordinal != 0 && ordinal != 1) {
                if (ordinal == 2) {
                    return Projection(1, erasedUpperBound)
                }
                Branches.noMatch()
                return null
            }
            // Variance codes 1 and 3 keep the bound. Code 2 gives Projection(1) over nullable Any,
            // and any other code throws NullPointerException. When the bound is kept, a generic
            // upper bound gives Projection(3, bound), and a non-generic one goes to
            // StarProjections.
            val variance = parameter.varianceCode()
            val keepBound: Int
            if (variance != 1) {
                if (variance == 2) {
                    keepBound = 0
                } else {
                    if (variance != 3) {
                        throw NullPointerException()
                    }
                    keepBound = 1
                }
            } else {
                keepBound = 1
            }
            if (keepBound == 0) {
                return Projection(1, DescriptorHelpers.builtInsOf(parameter).nullableAnyType())
            }
            if (!erasedUpperBound.typeConstructor().parameters.isEmpty()) {
                return Projection(3, erasedUpperBound)
            }
            return StarProjections.projectionFor(parameter, attrs)
        }

        @JvmStatic
        fun concatLengthPrefixed(protocols: List<*>): ByteArray {
            val buffer = DataBuffer()
            for (protocol in alpnProtocolNames(protocols)) {
                buffer.writeByte(protocol.length)
                buffer.writeUtf8(protocol)
            }
            return buffer.readByteArray(buffer.size)
        }

        @JvmStatic
        fun createBody(content: String, contentType: MediaKind?): BytesPayload {
            // The charset and the content type stored on the payload both come from the resolved
            // pair, not straight from the argument.
            val resolved = MediaKindCharsets.resolve(contentType)
            val charset = resolved.first as Charset
            val finalContentType = resolved.second as MediaKind?
            val bytes = content.toByteArray(charset)
            val length = bytes.size
            Bounds.checkOffsetAndCount(bytes.size.toLong(), 0L, length.toLong())
            return BytesPayload(length, finalContentType, bytes)
        }

        // Bit 0 of mask drops the given content type.
        @JvmStatic
        fun createBodyDefault(mask: Int, contentType: MediaKind?, bytes: ByteArray): BytesPayload {
            // For example, mask 1 or 3 gives null, while mask 0 or 2 keeps contentType.
            val resolvedType = if ((mask and 1) != 0) null else contentType
            val length = bytes.size
            Bounds.checkOffsetAndCount(bytes.size.toLong(), 0L, length.toLong())
            return BytesPayload(length, resolvedType, bytes)
        }

        /**
         * Builds a 22-character URL-safe id from a random UUID. The 16 UUID bytes go into a
         * 17-byte buffer, byte 0 is copied to the spare last byte and then rewritten, and the
         * result is Base64 encoded without padding or line breaks.
         */
        @JvmStatic
        fun generateId(): String {

            val uuid: UUID = UUID.randomUUID()

            val bb: ByteBuffer = ByteBuffer.wrap(ByteArray(17))
            bb.putLong(uuid.mostSignificantBits)
            bb.putLong(uuid.leastSignificantBits)

            val raw: ByteArray = bb.array()

            // The first byte moves to the end; its low nibble is kept under a 0x7 high nibble.
            raw[16] = raw[0]

            raw[0] = (
                    raw[16].toInt() and 0xf
                            or 0x70
                    ).toByte()

            val strippedUuidBytes: ByteArray
            strippedUuidBytes = Base64.encode(raw, Base64.NO_PADDING or Base64.NO_WRAP or Base64.URL_SAFE)

            // 17 bytes encode to 23 characters, and keeping 22 keeps the first 132 bits. The
            // original first byte still survives in full: its low four bits sit in byte 0 and its
            // high four bits in the kept part of byte 16.
            return String(strippedUuidBytes, Charset.defaultCharset()).substring(startIndex = 0, endIndex = 22)
        }

        /**
         * fromFile, fromString and fromPath take the same route: their text is written as UTF-8 to
         * a fresh buffer, which is passed to PathCodec.toPath with false.
         */
        @JvmStatic
        fun fromFile(slicing: File): FsPath {
            val text = slicing.toString()
            val buffer = DataBuffer()
            buffer.writeUtf8(text)
            return PathCodec.toPath(buffer, false)
        }

        @JvmStatic
        fun fromString(string: String): FsPath {
            val buffer = DataBuffer()
            buffer.writeUtf8(string)
            return PathCodec.toPath(buffer, false)
        }

        @JvmStatic
        fun fromPath(castrato: Path): FsPath {
            val text = castrato.toString()
            val buffer = DataBuffer()
            buffer.writeUtf8(text)
            return PathCodec.toPath(buffer, false)
        }
    }
}
