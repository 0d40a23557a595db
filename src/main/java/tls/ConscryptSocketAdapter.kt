/*
 * Connects OkHttp to Conscrypt sockets by calling Conscrypt's static helpers directly. For a
 * Conscrypt socket it turns on session tickets, advertises the ALPN protocol names and reads the
 * negotiated protocol. The companion factory lets a DeferredSocketAdapter create an adapter on
 * demand, but only when the Conscrypt platform is supported and the socket belongs to Conscrypt.
 */
package tls

import okhttp3.internal.platform.ConscryptPlatform
import javax.net.ssl.SSLSocket
import okhttp3.Protocol
import org.conscrypt.Conscrypt
import okhttp3.internal.platform.Platform
import okhttp3.internal.platform.android.DeferredSocketAdapter
import okhttp3.internal.platform.android.SocketAdapter

class ConscryptSocketAdapter : SocketAdapter {

    companion object {
        val factory = object : DeferredSocketAdapter.Factory {
            // Both conditions must hold, so a Conscrypt socket still gets no adapter when
            // ConscryptPlatform reports no support.
            override fun matchesSocket(sslSocket: SSLSocket): Boolean =
                ConscryptPlatform.isSupported && Conscrypt.isConscrypt(sslSocket)

            override fun create(sslSocket: SSLSocket): SocketAdapter = ConscryptSocketAdapter()
        }
    }

    override fun matchesSocket(socket: SSLSocket): Boolean = Conscrypt.isConscrypt(socket)

    /**
     * A non-Conscrypt socket yields null instead of failing on a cast. Conscrypt's value is
     * returned as is, without mapping an empty string to null.
     */
    override fun getSelectedProtocol(socket: SSLSocket): String? =
        if (matchesSocket(socket)) Conscrypt.getApplicationProtocol(socket) else null

    override fun isSupported(): Boolean {
        return ConscryptPlatform.isSupported
    }

    override fun configureTlsExtensions(
        socket: SSLSocket,
        hostname: String?,
        protocols: List<@JvmSuppressWildcards Protocol>)
    {
        // Other sockets are skipped without error, so calling this with the wrong socket
        // configures nothing.
        if (matchesSocket(socket)) {
            // attempt to enable session tickets
            Conscrypt.setUseSessionTickets(socket, true)

            // advertise the application protocols
            val protocolStrings = Platform.alpnProtocolNames(protocols)
            Conscrypt.setApplicationProtocols(
                socket, protocolStrings.toTypedArray()
            )
        }
    }
}
