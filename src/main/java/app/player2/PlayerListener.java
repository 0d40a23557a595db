/*
 * Callbacks a player invokes on its registered listeners for changes in tracks, state, speed,
 * loading, progress, buffering, metadata, media end, errors and the timeline. The loading, end and
 * error callbacks carry the PlaybackInfo they concern.
 */
package app.player2;

import app.model.MetaData;
import app.model.PlayerError;
import app.model.TrackInfo;

/**
 * Interface to receive player callbacks
 */
@SuppressWarnings("unused")
public interface PlayerListener {
    void onTracksChanged(TrackInfo[] currentTracks, TrackInfo[] selectedTracks);

    void onPlayerStateChanged(boolean playWhenReady, int audioFocusState);

    void onPlaybackSpeedChanged(float speed);

    void onLoading(PlaybackInfo playbackInfo);

    void onLoaded(PlaybackInfo playbackInfo);

    void onLoadError(PlaybackInfo playbackInfo, PlayerError playerError);

    void onProgress(long currentTime);

    void onBufferUpdate(long bufferPosition);

    void onMetaDataLoaded(MetaData metaData);

    void onMediaEnded(PlaybackInfo playbackInfo);

    void onError(PlaybackInfo playbackInfo, PlayerError playerError);

    void onTimelineChanged(Timeline timeline, int reason);
}
