package app.offline;

import app.download.state.DownloadStateEvent;

/** Told of every change of a saved media's download state. */
public interface DownloadEventListener {
    void onQueued(String mediaId, DownloadStateEvent state);

    void onChanged(String mediaId, DownloadStateEvent state);

    void onCompleted(String mediaId, DownloadStateEvent state);

    void onFailed(String mediaId, DownloadStateEvent state);

    /**
     * Unlike the other calls, deletion gets only the media id, no state.
     */
    void onDeleted(String mediaId);
}
