package app.dispatch;

/**
 * Load options worked out by LoadSpecPreparer for one request: whether a local (downloaded) copy
 * is to be played, and how its licence is had.
 */
public final class PlaybackMode {
    /** live or saved-offline playback: a local copy is looked for */
    public boolean checkOffline;
    /** no download entry exists for the media */
    public boolean noLocalCopy;
    public boolean savedOffline;
    /** the download / DRM key id of the media */
    public String keyId;
    /** an offline copy whose licence is fetched online */
    public boolean onlineLicense;

    /** Streams from the network unless a local copy is to be played. */
    public final boolean isStreaming() {
        // savedOffline and onlineLicense do not change the mode. Examples: checkOffline false
        // streams; checkOffline true with noLocalCopy streams; checkOffline true with a copy
        // present plays offline.
        return !checkOffline || noLocalCopy;
    }

    /** Plays the downloaded copy. */
    public final boolean isOffline() {
        return !isStreaming();
    }

    /** Downloaded copies are always DASH. */
    public final boolean isDash() {
        return isOffline();
    }

    /** The offline licence is looked up only for offline playback. */
    public final boolean isEnabled() {
        return isOffline();
    }

    /** A local copy is being played: its tracks are fixed by the download. */
    public final boolean isActive() {
        return isOffline();
    }
}
