package app.downloadstatus;

import app.download.state.DownloadStateEvent;
import app.media.MediaManager;
import app.offline.DownloadEventListener;

import java.util.HashSet;

/**
 * The bridge from the DownloadController to the MediaManager's listeners: each state goes to
 * onQueued/onChanged/onCompleted/onFailed by its status, a removal to onDeleted.
 */
public final class DownloadCallback {
    public final MediaManager manager;
    /** ids of the media3 downloads returned by queries (DownloadController.getDownloads) */
    public final HashSet<String> lastDownloads = new HashSet<>();

    public DownloadCallback(MediaManager manager) {
        this.manager = manager;
    }

    public final void onStateChanged(DownloadStateEvent state) {
        String mediaId = state.mediaInfo.mediaId;
        for (DownloadEventListener listener : manager.listeners) {
            switch (state.status) {
                case 2:
                    listener.onQueued(mediaId, state);
                    break;
                case 5:
                    listener.onCompleted(mediaId, state);
                    break;
                case 6:
                    listener.onFailed(mediaId, state);
                    break;
                default:
                    listener.onChanged(mediaId, state);
                    break;
            }
        }
    }

    public final void onRemoved(String mediaId) {
        lastDownloads.remove(mediaId);
        for (DownloadEventListener listener : manager.listeners) {
            listener.onDeleted(mediaId);
        }
    }
}
