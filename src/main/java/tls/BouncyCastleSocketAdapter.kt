package tls

import androidx.fragment.app.i1_2
import javax.net.ssl.SSLSocket
import okhttp3.Protocol
import org.bouncycastle.jsse.BCSSLSocket
import platform.BouncyCastleSupport
import util.ApiVersion

class BouncyCastleSocketAdapter : SocketAdapter {

    companion object {
        val factory = BouncyCastleSocketAdapterFactory()
        val version = ApiVersion(14, 0)
    }
    
    override fun isSupportedSocket(socket: SSLSocket): Boolean = socket is BCSSLSocket

    override fun getSelectedProtocol(socket: SSLSocket): String? {
        // This cast throws for sockets that are not BCSSLSocket, so check isSupportedSocket first.
        val protocol = (socket as BCSSLSocket).applicationProtocol
        // A null or empty protocol both mean nothing was negotiated.
        return if (protocol == null || protocol == "") null else protocol
    }

    override fun isSupported(): Boolean {
        return BouncyCastleSupport.isAvailable
    }

    override fun configureSocket(
        socket: SSLSocket,
        hostname: String?,
        protocols: List<@JvmSuppressWildcards Protocol>)
    {
        // Other socket types are left unchanged without any error.
        if (isSupportedSocket(socket)) {
            val bcSocket = socket as BCSSLSocket
            val sslParams = bcSocket.parameters
            val protocolStrings = i1_2.o(protocols)
            sslParams.applicationProtocols = protocolStrings.toTypedArray()
            // The edited parameters take effect only once they are assigned back.
            bcSocket.parameters = sslParams
        }
    }
}
