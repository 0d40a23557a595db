package tls

import android.net.ssl.SSLSockets
import android.os.Build
import androidx.fragment.app.i1_2
import compat.SslSocketCompat
import java.io.IOException
import javax.net.ssl.SSLSocket
import okhttp3.Protocol

class AndroidSocketAdapter : SocketAdapter {
    override fun isSupportedSocket(socket: SSLSocket): Boolean =
        // Requires Android 10+
        SSLSockets.isSupportedSocket(socket)

    override fun getSelectedProtocol(socket: SSLSocket): String? {
        val protocol = socket.applicationProtocol
        // A null or empty protocol both mean nothing was negotiated.
        return if (protocol == null || protocol == "") null else protocol
    }

    /**
     * Both i1_2.r() and API level 29 or higher must hold.
     */
    override fun isSupported(): Boolean = i1_2.r() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

    override fun configureSocket(
        socket: SSLSocket,
        hostname: String?,
        protocols: List<@JvmSuppressWildcards Protocol>)
    {
        try {
            SslSocketCompat.prepare(socket)

            // The parameters are read, changed and assigned back as a whole.
            val sslParameters = socket.sslParameters

            val protocolStrings = i1_2.o(protocols)
            sslParameters.applicationProtocols = protocolStrings.toTypedArray()

            socket.sslParameters = sslParameters
        } catch (iae: IllegalArgumentException) {
            // Callers that handle I/O failures also catch this platform argument error.
            throw IOException("Android internal error", iae)
        }
    }
}
