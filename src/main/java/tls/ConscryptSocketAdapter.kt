package tls

import androidx.fragment.app.i1_2
import javax.net.ssl.SSLSocket
import okhttp3.Protocol
import org.conscrypt.Conscrypt
import platform.ConscryptSupport
import util.ApiVersion

class ConscryptSocketAdapter : SocketAdapter {

    companion object {
        val factory = ConscryptSocketAdapterFactory()
        val version = ApiVersion(15, 0)
    }

    override fun isSupportedSocket(socket: SSLSocket): Boolean = Conscrypt.isConscrypt(socket)

    /**
     * Non-Conscrypt sockets report null instead of throwing.
     */
    override fun getSelectedProtocol(socket: SSLSocket): String? =
        if (isSupportedSocket(socket)) Conscrypt.getApplicationProtocol(socket) else null

    override fun isSupported(): Boolean {
        return ConscryptSupport.isAvailable
    }

    override fun configureSocket(
        socket: SSLSocket,
        hostname: String?,
        protocols: List<@JvmSuppressWildcards Protocol>)
    {
        // Other socket types are left unchanged, with no session tickets or protocols set.
        if (isSupportedSocket(socket)) {
            // attempt to enable session tickets
            Conscrypt.setUseSessionTickets(socket, true)

            // advertise the application protocols
            val protocolStrings = i1_2.o(protocols)
            Conscrypt.setApplicationProtocols(
                socket, protocolStrings.toTypedArray()
            )
        }
    }
}
