package app.dispatch;

import android.os.RemoteException;

import androidx.media3.session.MediaController;

import java.util.List;

public final class BundleDelivery {

    public final MediaController target;
    public final List items;
    public final int code;
    public final long timestamp;

    public BundleDelivery(MediaController target, List items, int code, long timestamp) {
        this.target = target;
        this.items = items;
        this.code = code;
        this.timestamp = timestamp;
    }

    /**
     * media3's controller-to-session binder (IMediaSession) is package-private; the public call
     * that sends this request, items with their local configuration, is setMediaItems.
     */
    public final void deliver() {
        // The code field is sent as the start index and the timestamp as the start position.
        int startIndex = this.code;
        long startTime = this.timestamp;
        target.setMediaItems(this.items, startIndex, startTime);
    }
}
