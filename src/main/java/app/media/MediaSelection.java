package app.media;

import app.download.state.DownloadItem;

/** The download options of one media with the indices of the tracks picked from them. */
public final class MediaSelection {
    public final DownloadItem metadata;
    public final int[] trackIndices;

    public MediaSelection(DownloadItem metadata, int[] trackIndices) {
        this.metadata = metadata;
        this.trackIndices = trackIndices;
    }
}
