package app.player2;

/**
 * The player view as its hosts see it: the Player once initialised, the last playback state, and
 * the layout modes.
 */
public interface VdoPlayer {
    /**
     * Throws PlayerNotReadyException until the view is initialised; callers must catch it.
     */
    Player getPlayer() throws PlayerNotReadyException;

    PlaybackSnapshot getLastPlaybackState();

    int getResizeMode();

    void setResizeMode(int resizeMode);

    /**
     * Use getResizeMode and setResizeMode instead.
     */
    @Deprecated
    int getVideoStretchMode();

    @Deprecated
    void setVideoStretchMode(int stretchMode);

    void setAspectRatio(float aspectRatio);
}
