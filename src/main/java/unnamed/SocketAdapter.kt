/*
 * Contract for TLS socket adapters: check a socket, configure it, then read back the negotiated
 * protocol.
 */
package unnamed

import java.io.IOException
import javax.net.ssl.SSLSocket

interface SocketAdapter {
	fun matchesSocket(sslSocket: SSLSocket): Boolean

	@Throws(NoSuchMethodException::class)
	fun getSelectedProtocol(sslSocket: SSLSocket): String?

	@Throws(IOException::class, NoSuchMethodException::class)
	fun configureTlsExtensions(
		sslSocket: SSLSocket,
		hostname: String?,
		protocols: List<*>,
	)

	fun isSupported(): Boolean
}
