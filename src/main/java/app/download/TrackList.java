package app.download;

import app.model.TrackInfo;

public final class TrackList {

    /**
     * Shared instance with no tracks.
     */
    public static final TrackList EMPTY = new TrackList(new TrackInfo[0]);

    public final TrackInfo[] tracks;

    public TrackList(TrackInfo[] t) {
        // The array is kept as given, not copied.
        tracks = t;
    }

}
