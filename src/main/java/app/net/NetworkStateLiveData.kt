/*
 * Publishes as a LiveData Boolean whether the device has a connected cellular or Wi-Fi network.
 * While the data is observed, onActive computes the current state and then registers a
 * ConnectivityCallback, using the default-network form from API 24 and a cellular-or-Wi-Fi request
 * below it. onInactive unregisters that same callback. updateState reads the connectivity service
 * afresh on every call and keeps no earlier result.
 */
package app.net

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.NetworkRequest
import android.os.Build

import androidx.lifecycle.LiveData

import app.callback.ConnectivityCallback

import java.lang.ref.WeakReference

class NetworkStateLiveData(contextReference: WeakReference<Context>) :
    LiveData<Boolean>() {

    /**
     * The context must still be reachable when the object is built, because a cleared reference
     * casts null to ConnectivityManager and throws.
     */
    val connectivityManager: ConnectivityManager =
        contextReference.get()?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /**
     * Assigned anew in every onActive before registration, so the onInactive that follows
     * unregisters exactly that instance.
     */
    lateinit var connectivityManagerCallback: ConnectivityCallback

    override fun onActive() {
        updateState()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            connectivityManagerCallback = ConnectivityCallback(this, 1)
            connectivityManager.registerDefaultNetworkCallback(connectivityManagerCallback)
        } else {
            val builder = NetworkRequest.Builder()
            builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            connectivityManagerCallback = ConnectivityCallback(this, 1)
            connectivityManager.registerNetworkCallback(builder.build(), connectivityManagerCallback)
        }
    }

    override fun onInactive() {
        connectivityManager.unregisterNetworkCallback(connectivityManagerCallback)
    }

    fun updateState() {
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        // This first value comes from the legacy active-network info. postValue delivers only the
        // last value posted before the main thread runs, so the branch below normally replaces it.
        // On API 23 and above with no active network, it is the only value posted.
        postValue(activeNetworkInfo != null && activeNetworkInfo.isConnected)

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            val networkInfo: NetworkInfo? = connectivityManager.activeNetworkInfo
            if (networkInfo != null) {
                postValue(
                    (networkInfo.isConnected && (networkInfo.type == ConnectivityManager.TYPE_WIFI ||
                            networkInfo.type == ConnectivityManager.TYPE_MOBILE))
                )
            } else {
                postValue(false)
            }
        } else {
            // From API 23 the answer comes from the capabilities of the active network rather than
            // from its legacy type.
            val network: Network? = connectivityManager.activeNetwork
            if (network != null) {
                val networkCapabilities: NetworkCapabilities? =
                    connectivityManager.getNetworkCapabilities(network)
                if (networkCapabilities != null) {
                    // An active network whose transports include neither cellular nor Wi-Fi, such
                    // as Ethernet alone, posts false.
                    postValue(
                        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                    )
                } else {
                    postValue(false)
                }
            }
        }
    }
}
