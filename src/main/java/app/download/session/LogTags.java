package app.download.session;

/** The log tag of the download session code. */
final class LogTags {
    /**
     * Shared by the package's Log calls so their output filters under one tag.
     */
    static final String TAG = "DownloadSessionManager";

    private LogTags() {
    }
}
