/*
 * Declares a callback that delivers one event to a Player.Listener along with a sequence number.
 */
package app.dispatch;

import android.os.RemoteException;

public interface RemoteCallback {
  void notifyEvent(androidx.media3.common.Player.Listener listener, int seq) throws RemoteException;
}
