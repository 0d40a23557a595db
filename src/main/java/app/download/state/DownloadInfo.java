package app.download.state;

import app.media.MediaSelection;

/**
 * A request to save one media offline: the selection, the storage folder ("" for the default), and
 * the title and description to show for it (null for the media's own).
 */
public final class DownloadInfo {
    public final MediaSelection selection;
    public final String localFolder;
    public final boolean secondaryStorage;
    public final String displayTitle;
    public final String displayDescription;

    /**
     * Every value is stored as given, nulls included.
     */
    public DownloadInfo(MediaSelection selection, String localFolder, boolean secondaryStorage, String displayTitle, String displayDescription) {
        this.selection = selection;
        this.localFolder = localFolder;
        this.secondaryStorage = secondaryStorage;
        this.displayTitle = displayTitle;
        this.displayDescription = displayDescription;
    }
}
