/*
 * Connects OkHttp to Bouncy Castle JSSE sockets. It advertises the requested ALPN protocols
 * through the BCSSLSocket parameters and reads back the negotiated one. The companion factory lets
 * a DeferredSocketAdapter build an adapter on demand for a socket that is a BCSSLSocket. The
 * factory does this only while the Bouncy Castle platform reports support.
 */
package tls

import okhttp3.internal.platform.BouncyCastlePlatform
import javax.net.ssl.SSLSocket
import okhttp3.Protocol
import org.bouncycastle.jsse.BCSSLSocket
import okhttp3.internal.platform.Platform
import okhttp3.internal.platform.android.DeferredSocketAdapter
import okhttp3.internal.platform.android.SocketAdapter

class BouncyCastleSocketAdapter : SocketAdapter {

    companion object {
        val factory = object : DeferredSocketAdapter.Factory {
            // Both the platform check and the socket type must hold before the factory offers an
            // adapter.
            override fun matchesSocket(sslSocket: SSLSocket): Boolean =
                BouncyCastlePlatform.isSupported && sslSocket is BCSSLSocket

            override fun create(sslSocket: SSLSocket): SocketAdapter = BouncyCastleSocketAdapter()
        }
    }
    
    override fun matchesSocket(socket: SSLSocket): Boolean = socket is BCSSLSocket

    override fun getSelectedProtocol(socket: SSLSocket): String? {
        // This cast throws for sockets that are not BCSSLSocket, so check matchesSocket first.
        val protocol = (socket as BCSSLSocket).applicationProtocol
        // A missing or empty negotiated protocol becomes null, as in the other adapters.
        return if (protocol == null || protocol == "") null else protocol
    }

    override fun isSupported(): Boolean {
        return BouncyCastlePlatform.isSupported
    }

    override fun configureTlsExtensions(
        socket: SSLSocket,
        hostname: String?,
        protocols: List<@JvmSuppressWildcards Protocol>)
    {
        // Sockets of another type are left untouched, with no error.
        if (matchesSocket(socket)) {
            val bcSocket = socket as BCSSLSocket
            // The parameters are read, changed and set back, so only the application protocols
            // differ from what the socket had.
            val sslParams = bcSocket.parameters
            val protocolStrings = Platform.alpnProtocolNames(protocols)
            sslParams.applicationProtocols = protocolStrings.toTypedArray()
            bcSocket.parameters = sslParams
        }
    }
}
