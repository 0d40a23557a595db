/*
 * Immutable capture of a player's state: its playback settings, position, label, track list, speed
 * and looping flag. Values are stored as given, with no checks, and the tracks array is not
 * copied.
 */
package app.player2;

import app.model.TrackInfo;

public final class PlaybackSnapshot {
    public final PlaybackInfo info;

    public final float speed;

    public final TrackInfo[] tracks;

    public final String label;

    public final long position;

    public final boolean looping;

    public PlaybackSnapshot(PlaybackInfo playbackInfo, long position, String label, TrackInfo[] trackInfoArray, float speed, boolean looping) {
        this.info = playbackInfo;
        this.position = position;
        this.label = label;
        this.tracks = trackInfoArray;
        this.speed = speed;
        this.looping = looping;
    }
}
