/*
 * Gives a Media3 Player.Listener whose only reaction to player events is dumping playback errors
 * to standard error. The class and every override are final, so it is registered as it stands.
 * Every other event is dropped, including the batched onEvents call and the deprecated callbacks.
 */
package app.captions;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.DeviceInfo;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.Metadata;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.common.text.Cue;
import androidx.media3.common.text.CueGroup;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/**
 * An adapter for {@link Player.Listener} in which all the methods are empty,
 * except {@link #onPlayerError(PlaybackException)}, which prints the error's stack trace.
 */
public final class PlayerListenerAdapter implements Player.Listener {

    @Override
    public final void onIsLoadingChanged(boolean isLoading) {
    }

    @Override
    public final void onSeekBackIncrementChanged(long position) {
    }

    @Override
    public final void onSurfaceSizeChanged(int width, int height) {
    }

    @Override
    public final void onAudioAttributesChanged(AudioAttributes format) {
    }

    /**
     * Empty, so an error being cleared or replaced is not logged; only onPlayerError prints.
     */
    @Override
    public final void onPlayerErrorChanged(PlaybackException error) {
    }

    /**
     * Track changes are dropped, so nothing here follows which tracks are available.
     */
    @Override
    public final void onTracksChanged(Tracks tracks) {
    }

    @Override
    public final void onTimelineChanged(Timeline timeline, int reason) {
    }

    @Override
    public final void onMediaItemTransition(MediaItem mediaSource, int adaptiveSourceType) {
    }

    @Override
    public final void onShuffleModeEnabledChanged(boolean shuffleEnabled) {
    }

    /**
     * checkNotNullParameter throws on a null error before printStackTrace writes to System.err;
     * nothing is rethrown or retried here.
     */
    @Override
    public final void onPlayerError(PlaybackException error) {
        Intrinsics.checkNotNullParameter(error, "error");
        error.printStackTrace();
    }

    @Override
    public final void onRenderedFirstFrame() {
    }

    @Override
    public final void onDeviceInfoChanged(DeviceInfo playbackInfo) {
    }

    @Override
    public final void onTrackSelectionParametersChanged(TrackSelectionParameters trackSelections) {
    }

    @Override
    public final void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
    }

    @Override
    public final void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
    }

    /**
     * Empty; this List<Cue> form and the CueGroup form below both ignore cues, so no subtitle text
     * reaches anything through this listener.
     */
    @Override
    public final void onCues(List<Cue> cues) {
    }

    @Override
    public final void onIsPlayingChanged(boolean isPlaying) {
    }

    @Override
    public final void onRepeatModeChanged(int repeatMode) {
    }

    /**
     * Media3 calls onEvents after the individual callbacks of one batch; being empty, it adds no
     * combined handling.
     */
    @Override
    public final void onEvents(Player listener, Player.Events events) {
    }

    @Override
    public final void onMetadata(Metadata metadata) {
    }

    @Override
    public final void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
    }

    /**
     * Deprecated counterpart of onIsLoadingChanged; both are empty.
     */
    @Override
    public final void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public final void onCues(CueGroup cueGroup) {
    }

    @Override
    public final void onVideoSizeChanged(VideoSize videoSize) {
    }

    @Override
    public final void onVolumeChanged(float volume) {
    }

    /**
     * Deprecated counterpart of onPlaybackStateChanged and onPlayWhenReadyChanged; all three are
     * empty, so state changes are ignored.
     */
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
    public final void onAudioSessionIdChanged(int repeatMode) {
    }

    @Override
    public final void onSeekForwardIncrementChanged(long position) {
    }

    @Override
    public final void onMaxSeekToPreviousPositionChanged(long position) {
    }

    @Override
    public final void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }

    @Override
    public final void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
    }

    /**
     * Ignored like the rest; playback suppression is not tracked.
     */
    @Override
    public final void onPlaybackSuppressionReasonChanged(int reason) {
    }
}
