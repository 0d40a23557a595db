/*
 * Wraps an array of TrackInfo; EMPTY shares one zero-length array for the case with no tracks.
 */
package app.download;

import app.model.TrackInfo;

public final class TrackList {

    public static final TrackList EMPTY = new TrackList(new TrackInfo[0]);

    public final TrackInfo[] tracks;

    public TrackList(TrackInfo[] tracks) {
        this.tracks = tracks;
    }

}
