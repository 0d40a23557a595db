/*
 * Contract for a playback implementation: setup through init, setPlaybackInfo and prepare;
 * transport control; position, state and track queries; and listener registration. The default
 * methods at the end give other names for the core methods and delegate to them, so an
 * implementation overrides only those whose behaviour must differ.
 */
package app.player2;

import app.captions.error.CaptionErrorListener;
import app.model.DrmConfig;
import app.model.MetaData;
import app.model.TrackInfo;

/**
 * Provides access to playback controls and callbacks
 */
@SuppressWarnings("unused")
public interface Player {

    void init(String query, CaptionErrorListener captionErrorListener);

    void setPlaybackInfo(PlaybackInfo playbackInfo);

    void prepare();

    DrmConfig getPlaybackInfo();

    void release();

    boolean isInitialized();

    void addListener(PlayerListener listener);

    void removeListener(PlayerListener listener);

    MetaData getMetaData();

    void setPlayWhenReady(boolean playWhenReady);

    boolean isPlaying();

    boolean isBuffering();

    boolean isPaused();

    void seekTo(long timeMs);

    int getState();

    int getPlaybackState();

    long getCurrentPosition();

    long getDuration();

    long getBufferedPosition();

    void setPlaybackSpeed(float playbackSpeed);

    float getPlaybackSpeed();

    void stop();

    Timeline getTimeline();

    TrackInfo[] getTracks();

    TrackInfo[] getSelectedTracks();

    void selectTracks(TrackInfo[] playerTrackGroups);

    // The members above under the names CastPlayer overrides and its callers use.
    default boolean isOfflinePlayback() { return false; }
    /**
     * This and the other delegating defaults just call the matching core method, so overriding the
     * core method changes both names.
     */
    default void loadCaptions(String query, CaptionErrorListener captionErrorListener) { init(query, captionErrorListener); }
    /**
     * By default this returns isPlaying rather than a stored play-when-ready setting, unless an
     * implementation overrides it.
     */
    default boolean getPlayWhenReady() { return isPlaying(); }
    default void onHostResume() { }
    default void onHostPause() { }
    default void addPlaybackEventListener(PlayerListener listener) { addListener(listener); }
    default void removePlaybackEventListener(PlayerListener listener) { removeListener(listener); }
    /**
     * Unless overridden, isLive, isAdPlaying, isOfflinePlayback and isCompactMode report false,
     * getBufferedPercentage reports 0, and the host pause and resume hooks do nothing.
     */
    default boolean isLive() { return false; }
    default boolean isAdPlaying() { return false; }
    default int getBufferedPercentage() { return 0; }
    default long getBufferedTime() { return getBufferedPosition(); }
    default long getCurrentTime() { return getCurrentPosition(); }
    default TrackInfo[] getAvailableTracks() { return getTracks(); }
    default void setSelectedTracks(TrackInfo[] playerTrackGroups) { selectTracks(playerTrackGroups); }
    default DrmConfig getMediaSource() { return getPlaybackInfo(); }
    default void load(PlaybackInfo playbackInfo) { setPlaybackInfo(playbackInfo); }
    /** A gesture seek is about to start; the seek itself is reported by seekTo. */
    default void notifySeekStarted() { }
    /** The compact (TV) layout: the seek bar's chapter label stays hidden. */
    default boolean isCompactMode() { return false; }
}
