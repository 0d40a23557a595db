/*
 * Plugs the platform SSLSockets API into OkHttp's SocketAdapter. On supported sockets it turns on
 * session tickets and sets the ALPN protocol names through the socket's SSLParameters. After the
 * handshake the negotiated protocol is read back from the socket.
 */
package tls

import android.net.ssl.SSLSockets
import android.os.Build
import okhttp3.internal.platform.Platform
import okhttp3.internal.platform.android.SocketAdapter
import java.io.IOException
import javax.net.ssl.SSLSocket
import okhttp3.Protocol

class AndroidSocketAdapter : SocketAdapter {
    override fun matchesSocket(socket: SSLSocket): Boolean =
        // Requires Android 10+
        SSLSockets.isSupportedSocket(socket)

    override fun getSelectedProtocol(socket: SSLSocket): String? {
        val protocol = socket.applicationProtocol
        // A missing or empty negotiated protocol is reported as null, so callers see a single
        // "none" value.
        return if (protocol == null || protocol == "") null else protocol
    }

    /**
     * Both an Android platform and API level 29 or higher must hold.
     */
    override fun isSupported(): Boolean = Platform.isAndroid && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

    override fun configureTlsExtensions(
        socket: SSLSocket,
        hostname: String?,
        protocols: List<@JvmSuppressWildcards Protocol>)
    {
        try {
            SSLSockets.setUseSessionTickets(socket, true)

            // Reads the socket's current parameters so that writing them back below changes only
            // the application protocols.
            val sslParameters = socket.sslParameters

            val protocolStrings = Platform.alpnProtocolNames(protocols)
            sslParameters.applicationProtocols = protocolStrings.toTypedArray()

            socket.sslParameters = sslParameters
        } catch (iae: IllegalArgumentException) {
            // IllegalArgumentException from these platform calls is wrapped, so callers only have
            // to handle IOException.
            throw IOException("Android internal error", iae)
        }
    }
}
