/*
 * Declares the controls one stream player exposes: transport (play state, seeking, speed, stop,
 * retry), buffering and timeline queries, track listing and selection, listener registration,
 * loading a PlaybackInfo, and access to the DRM config, meta data and caption download.
 */
package playback;

import app.captions.error.CaptionErrorListener;
import app.model.DrmConfig;
import app.model.MetaData;
import app.model.TrackInfo;
import app.player2.PlaybackInfo;
import app.player2.PlayerListener;
import app.player2.Timeline;

/** The controls of one stream player (the SDK's players over ExoPlayer, and the cast player). */
public interface PlaybackControls {
    boolean isPlaying();

    int getPlaybackState();

    long getCurrentTime();

    void seekTo(long positionMs);

    void setPlaybackSpeed(float speed);

    void retry();

    void setPlayWhenReady(boolean playWhenReady);

    void onAdbEnabled();

    void reportAdbError();

    void addPlaybackEventListener(PlayerListener listener);

    boolean getPlayWhenReady();

    void seekToDefaultPosition();

    float getPlaybackSpeed();

    int getBufferedPercentage();

    long getBufferedPosition();

    Timeline getTimeline();

    TrackInfo[] getAvailableTracks();

    TrackInfo[] getSelectedTracks();

    void load(PlaybackInfo playbackInfo);

    long getDuration();

    void stop();

    boolean isAdaptive();

    void removePlaybackEventListener(PlayerListener listener);

    boolean supportsTrackSelection();

    DrmConfig getDrmConfig();

    void downloadCaption(String language, CaptionErrorListener listener);

    /**
     * setSelectedTracks takes the same TrackInfo type that getAvailableTracks and
     * getSelectedTracks return, so a selection can be built from the available list.
     */
    void setSelectedTracks(TrackInfo[] tracks);

    MetaData getMetaData();
}
