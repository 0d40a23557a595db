package app.captions;

import app.media.PlaybackParameters;
import app.media.PlayerEventListener;
import app.media.PositionInfo;
import app.media.Timeline;
import app.media.MediaSource;
import app.media.PlaybackException;
import app.media.MediaMetadata;
import app.media.TrackSelections;
import app.media.VideoSize;
import app.media.PlayerError;
import app.media.Tracks;
import app.media.Metadata;
import app.media.PlaybackInfo;
import app.media.Format;
import app.media.PlayerListener;
import app.text.CueGroup;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/**
 * An adapter for {@link PlayerEventListener} in which all the methods are empty,
 * except {@link #onError(PlayerError)}, which prints the error's stack trace.
 */
public final class PlayerListenerAdapter implements PlayerEventListener {

    /**
     * Every override is final, so a subclass cannot replace any callback; code needing other
     * behaviour must implement the listener interface itself.
     */
    @Override
    public final void onIsLoadingChanged(boolean isLoading) {
    }

    @Override
    public final void onPositionUpdate(long position) {
    }

    @Override
    public final void onSurfaceSizeChanged(int width, int height) {
    }

    @Override
    public final void onFormatChanged(Format format) {
    }

    /**
     * Left empty, so player errors delivered through this callback are dropped silently; only
     * onError produces output.
     */
    @Override
    public final void onPlayerError(PlayerError error) {
    }

    @Override
    public final void onTracksChanged(Tracks tracks) {
    }

    @Override
    public final void onTimelineChanged(Timeline timeline, int reason) {
    }

    @Override
    public final void onMediaSourceChanged(int adaptiveSourceType, MediaSource mediaSource) {
    }

    @Override
    public final void onShuffleChanged(boolean shuffleEnabled) {
    }

    /**
     * The only callback with a body; it throws if the error is null and otherwise just prints the
     * stack trace, without rethrowing or stopping playback.
     */
    @Override
    public final void onError(PlayerError error) {
        Intrinsics.checkNotNullParameter(error, "error");
        error.printStackTrace();
    }

    @Override
    public final void onRenderedFirstFrame() {
    }

    @Override
    public final void onPlaybackInfoChanged(PlaybackInfo playbackInfo) {
    }

    @Override
    public final void onTrackSelectionsChanged(TrackSelections trackSelections) {
    }

    @Override
    public final void onPositionDiscontinuity(int reason, PositionInfo oldPosition, PositionInfo newPosition) {
    }

    @Override
    public final void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
    }

    /**
     * The cue list arrives untyped, and this adapter ignores both this callback and onCues.
     */
    @Override
    public final void onCuesChanged(List cues) {
    }

    @Override
    public final void onIsPlayingChanged(boolean isPlaying) {
    }

    @Override
    public final void onRepeatModeChanged(int repeatMode) {
    }

    @Override
    public final void onEventsChanged(PlayerListener listener) {
    }

    @Override
    public final void onMetadata(Metadata metadata) {
    }

    @Override
    public final void onPlayWhenReadyChanged(int reason, boolean playWhenReady) {
    }

    @Override
    public final void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public final void onCues(CueGroup cueGroup) {
    }

    @Override
    public final void onVideoSizeChanged(VideoSize videoSize) {
    }

    /**
     * The detailed and changed error callbacks are no-ops as well, so none of them reaches
     * onError.
     */
    @Override
    public final void onPlayerErrorDetail(PlaybackException error) {
    }

    @Override
    public final void onVolumeChanged(float volume) {
    }

    @Override
    public final void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
    }

    @Override
    public final void onDeviceVolumeChanged(int volume, boolean muted) {
    }

    @Override
    public final void onPlaybackStateChanged(int playbackState) {
    }

    @Override
    public final void onRepeatModeChangedAlt(int repeatMode) {
    }

    @Override
    public final void onContentPositionChanged(long position) {
    }

    @Override
    public final void onBufferedPositionChanged(long position) {
    }

    @Override
    public final void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }

    @Override
    public final void onSkipSilenceChanged(boolean skipSilenceEnabled) {
    }

    @Override
    public final void onPlayerErrorChanged(PlaybackException error) {
    }

    @Override
    public final void onPlaybackSuppressionReasonChanged(int reason) {
    }
}
