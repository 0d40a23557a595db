package app.media;

import app.download.state.DownloadItem;

/** The download options of one media with the indices of the tracks picked from them. */
public final class MediaSelection {
    public final DownloadItem metadata;
    public final int[] trackIndices;
    /** metadata and trackIndices under the names the usage report (TaskDispatcher 9) reads. */
    public final DownloadItem downloadItem;
    public final int[] trackIndexes;

    public MediaSelection(DownloadItem metadata, int[] trackIndices) {
        this.metadata = metadata;
        this.trackIndices = trackIndices;
        this.downloadItem = metadata;
        this.trackIndexes = trackIndices;
    }
}
