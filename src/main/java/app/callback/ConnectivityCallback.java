/*
 * Forwards the system's network events to a NetworkStateLiveData: when a network becomes
 * available, is lost or changes capabilities, it recomputes its state, whichever network the event
 * names.
 */
package app.callback;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import app.net.NetworkStateLiveData;

/**
 * Network callback of app.net.NetworkStateLiveData (kind 1): every change of the default network
 * recomputes the live data's state.
 */
public final class ConnectivityCallback extends ConnectivityManager.NetworkCallback {
    /**
     * Held as Object and cast on each event, so a target of any other type fails with a
     * ClassCastException at the first callback.
     */
    public final Object target;
    public final int kind;

    public ConnectivityCallback(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onAvailable(Network network) {
        ((NetworkStateLiveData) this.target).updateState();
    }

    @Override
    public void onLost(Network network) {
        ((NetworkStateLiveData) this.target).updateState();
    }

    @Override
    public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        ((NetworkStateLiveData) this.target).updateState();
    }
}
