/*
 * Per-load record kept as the player's loadState: the fixed item, its parsed DRM config, and the
 * position and duration from progress updates.
 */
package app.cast;

import app.model.DrmConfig;
import app.player2.PlaybackInfo;

public final class PlaybackState {
    public long duration;
    public final PlaybackInfo item;
    public DrmConfig source;
    public boolean ready;
    public long position;

    public PlaybackState(PlaybackInfo playbackInfo) {
        this.item = playbackInfo;
    }
}
