/*
 * Routes media3 player events to one of two targets chosen by kind: with kind 0 the target is a
 * BaseVdoPlayer, and with any other kind it is a VdoPlayerView. For the player, changes to
 * timeline, speed, play-when-ready, tracks and playback state become messages on its handler,
 * while cues and video size are passed on directly. Playback-state changes also keep the previous
 * state, so buffering start and end are sent once each and autoPlay is set again on STATE_READY.
 * For the view, only the first rendered frame is handled: it is reported at once or after a
 * delayed recheck.
 */
package app.player;

import android.content.Intent;
import android.os.BaseBundle;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import reporting.SessionEvents;
import app.dispatch.TaskRunnable;
import app.player2.DelayedAction;
import app.player2.PlaybackInfo;
import app.player2.VdoPlayerView;
import app.text.PlayerUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.DeviceInfo;
import androidx.media3.common.Metadata;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Timeline;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.common.text.CueGroup;
import androidx.media3.exoplayer.text.TextOutput;
import app.model.TrackInfo;
import app.util.DrmUtils;

import java.util.List;

import org.json.JSONException;

public final class PlayerListener implements Player.Listener {
    /**
     * The target is cast to BaseVdoPlayer when kind is 0 and to VdoPlayerView otherwise, so a
     * target of the wrong type fails with ClassCastException on the first event that is handled.
     */
    public final Object target;
    public final int kind;

    public PlayerListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onTimelineChanged(Timeline timeline, int reason) {
        switch (this.kind) {
            case 0:
                // The media3 Timeline is wrapped in the app's own Timeline type and sent together
                // with the change reason as one Pair.
                app.player2.Timeline timelineInfo = new app.player2.Timeline(timeline);
                ((BaseVdoPlayer) this.target).handler.obtainMessage(BaseVdoPlayer.MSG_ON_TIMELINE_CHANGED, Pair.create(timelineInfo, Integer.valueOf(reason))).sendToTarget();
                return;
            default:
                return;
        }
    }

    public final void A0(boolean flag) {}

    public final void B(long value) {}

    public final void D0(int width, int height) {}

    public final void I(DeviceInfo info) {}

    public final void M(PlaybackException error) {}

    @Override // androidx.media3.common.Player.Listener
    public final void onPlaybackParametersChanged(final PlaybackParameters parameters) {
        switch (this.kind) {
            case 0:
                ((BaseVdoPlayer) this.target).handler.obtainMessage(BaseVdoPlayer.MSG_ON_SPEED_CHANGED, Float.valueOf(parameters.speed)).sendToTarget();
                // After the speed message, each change starts a new thread that runs task 25 with
                // the parameters, so rapid changes each get their own thread.
                new Thread(new TaskRunnable(25, this, parameters)).start();
                return;
            default:
                return;
        }
    }

    public final void Q(int reason, MediaItem mediaItem) {}

    @Override // androidx.media3.common.Player.Listener
    public final void onIsLoadingChanged(boolean flag) {
        // Loading changes are ignored for every kind.
        switch (this.kind) {
            case 0:
                return;
            default:
                return;
        }
    }

    public final void S(PlaybackException error) {}

    @Override // androidx.media3.common.Player.Listener
    public final void onRenderedFirstFrame() {
        switch (this.kind) {
            case 0:
                return;
            default:
                VdoPlayerView vdoPlayerView = (VdoPlayerView) this.target;
                // Only the view kind acts on the first frame, and only while the view holds a
                // media player; the container is made visible before any check.
                if (vdoPlayerView.mediaPlayer != null) {
                    vdoPlayerView.videoContainer.setVisibility(View.VISIBLE);
                    MediaItem mediaItem = vdoPlayerView.mediaPlayer.getCurrentMediaItem();
                    // With no current item there is nothing to compare, so the frame is reported
                    // at once.
                    if (mediaItem == null) {
                        VdoPlayerView.onFirstFrame(vdoPlayerView);
                    } else {
                        MediaMetadata metadata = mediaItem.mediaMetadata;
                        if (metadata != null) {
                            BaseBundle extras = metadata.extras;
                            // audio-only items are left alone
                            if (extras != null && extras.getBoolean("isAudio")) {
                                return;
                            }
                        }
                        PlaybackInfo playbackInfo = DrmUtils.getPlaybackInfo(mediaItem);
                        // When no PlaybackInfo is stored yet, the current one is stored, even if
                        // it is null, and action 0 is posted after 150 ms instead of reporting.
                        // While the stored value is still null, each later frame takes this path
                        // again.
                        if (vdoPlayerView.lastPlaybackInfo == null) {
                            vdoPlayerView.lastPlaybackInfo = playbackInfo;
                            vdoPlayerView.mainHandler.postDelayed(new DelayedAction(this, 0), 150L);
                        } else {
                            try {
                                // Later frames are reported at once when their PlaybackInfo equals
                                // the stored one; otherwise action 1 is posted after 100 ms,
                                // unless skipRecheck is set. The stored value is not replaced on
                                // this path.
                                if (playbackInfo != null && playbackInfo.equals(vdoPlayerView.lastPlaybackInfo)) {
                                    VdoPlayerView.onFirstFrame(vdoPlayerView);
                                } else if (!vdoPlayerView.skipRecheck) {
                                    vdoPlayerView.mainHandler.postDelayed(new DelayedAction(this, 1), 100L);
                                }
                            } catch (NullPointerException e) {
                                // A NullPointerException thrown during the comparison is treated
                                // like a match, and the frame is reported.
                                VdoPlayerView.onFirstFrame(vdoPlayerView);
                            }
                        }
                    }
                }
                return;
        }
    }

    public final void U0(Player.Commands commands) {}

    public final void Y(TrackSelectionParameters parameters) {}

    public final void a0(int reason, Player.PositionInfo oldPosition, Player.PositionInfo newPosition) {}

    public final void c(Metadata metadata) {}

    public final void c0(List list) {}

    public final void d1(boolean flag) {}

    public final void i(int value) {}

    public final void j(AudioAttributes attributes) {}

    @Override // androidx.media3.common.Player.Listener
    public final void onVideoSizeChanged(VideoSize videoSize) {
        switch (this.kind) {
            case 0:
                ((BaseVdoPlayer) this.target).onVideoSizeChanged(videoSize);
                return;
            default:
                return;
        }
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onPlayWhenReadyChanged(final boolean flag, int value) {
        switch (this.kind) {
            case 0:
                final BaseVdoPlayer baseVdoPlayer = (BaseVdoPlayer) this.target;
                // Uses the same message as onPlaybackStateChanged: arg1 is 1 or 0 for
                // play-when-ready and arg2 is the current playback state. The change reason is not
                // sent.
                baseVdoPlayer.handler.obtainMessage(BaseVdoPlayer.MSG_ON_PLAYER_STATE_CHANGED, flag ? 1 : 0, baseVdoPlayer.exoPlayer.getPlaybackState()).sendToTarget();
                return;
            default:
                return;
        }
    }

    public final void l(boolean flag) {}

    @Override // androidx.media3.common.Player.Listener
    public final void onCues(CueGroup cueGroup) {
        switch (this.kind) {
            case 0:
                // Cues go straight to listenerRef's current referent and are dropped when it is
                // null.
                TextOutput listener = (TextOutput) ((BaseVdoPlayer) this.target).listenerRef.get();
                if (listener != null) {
                    listener.onCues(cueGroup);
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onTracksChanged(Tracks tracks) {
        switch (this.kind) {
            case 0:
                BaseVdoPlayer baseVdoPlayer = (BaseVdoPlayer) this.target;
                // Nothing is reported while mediaState.hidden is set.
                if (!baseVdoPlayer.mediaState.hidden) {
                    TrackInfo[] availableTracks = baseVdoPlayer.getAvailableTracks();
                    final TrackInfo[] selectedTracks2 = baseVdoPlayer.getSelectedTracks2();
                    // Available and selected tracks are sent together as one Pair.
                    baseVdoPlayer.handler.obtainMessage(BaseVdoPlayer.MSG_ON_TRACKS_CHANGED, Pair.create(availableTracks, selectedTracks2)).sendToTarget();
                    try {
                        // The selected tracks are also recorded in the analytics object; a JSON
                        // failure is only logged and the rest still runs.
                        SessionEvents.putSelectedTracks(((BaseVdoPlayer) this.target).analytics, selectedTracks2);
                    } catch (JSONException e) {
                        Log.getStackTraceString(e);
                    }
                    if (baseVdoPlayer.context != null) {
                        // Task 26 runs on a new thread with the selected tracks, but only when the
                        // player has a context.
                        new Thread(new TaskRunnable(26, this, selectedTracks2)).start();
                    }
                    // Pending track choices are applied once the request is no longer active, then
                    // cleared so they are applied only once. A NullPointerException for one track
                    // is logged and the loop goes on to the next.
                    if (!baseVdoPlayer.mediaState.request.isActive()) {
                        TrackInfo[] pendingTracks = baseVdoPlayer.tracks;
                        if (pendingTracks != null && pendingTracks.length > 0) {
                            for (TrackInfo trackInfo : pendingTracks) {
                                try {
                                    ((BaseVdoPlayer) this.target).selectTrack(trackInfo);
                                } catch (NullPointerException e2) {
                                    Log.getStackTraceString(e2);
                                }
                            }
                            baseVdoPlayer.tracks = null;
                        }
                    }
                    boolean hasMultipleQualities = baseVdoPlayer.hasMultipleQualities();
                    // Tells local receivers whether more than one quality is available; without a
                    // context the broadcast is skipped.
                    Intent intent = new Intent("action_playback_data");
                    intent.putExtra("is_adaptive_playback", hasMultipleQualities);
                    if (baseVdoPlayer.context != null)
                        LocalBroadcastManager.getInstance(baseVdoPlayer.context).sendBroadcast(intent);
                    return;
                }
                return;
            default:
                return;
        }
    }

    public final void n(MediaMetadata metadata) {}

    public final void n0(float volume) {}

    @Override // androidx.media3.common.Player.Listener
    public final void onPlayerStateChanged(boolean playWhenReady, int playbackState) {}

    public final void s(int value, boolean flag) {}

    @Override // androidx.media3.common.Player.Listener
    public final void onPlaybackStateChanged(int state) {
        switch (this.kind) {
            case 0:
                ((BaseVdoPlayer) this.target).exoPlayer.getPlayWhenReady();
                // The surface is attached again on STATE_READY, before the state is stored.
                if (state == Player.STATE_READY) {
                    BaseVdoPlayer baseVdoPlayer = (BaseVdoPlayer) this.target;
                    baseVdoPlayer.exoPlayer.setVideoSurfaceView(baseVdoPlayer.surfaceView);
                }
                // The previous state must be read before the field is overwritten, because the
                // buffering checks compare against it. For example, going from BUFFERING to READY
                // sets autoPlay, calls postLoaded(true), sends 102 with 0 and then 105 with the
                // READY state.
                int previousState = ((BaseVdoPlayer) this.target).state;
                ((BaseVdoPlayer) this.target).state = state;
                if (state != Player.STATE_IDLE) {
                    if (state == Player.STATE_BUFFERING) {
                        // A buffering start (102 with 1) is sent only on entering STATE_BUFFERING,
                        // not on each repeat.
                        if (previousState != Player.STATE_BUFFERING) {
                            ((BaseVdoPlayer) this.target).handler.obtainMessage(102, 1, 0).sendToTarget();
                        }
                    } else if (state == Player.STATE_READY) {
                        BaseVdoPlayer baseVdoPlayer = (BaseVdoPlayer) this.target;
                        // Setting autoPlay here arms again the single automatic retry that
                        // PlayerReceiver uses up when it retries.
                        baseVdoPlayer.autoPlay = true;
                        baseVdoPlayer.postLoaded(true);
                        // A buffering end (102 with 0) is sent only when leaving STATE_BUFFERING.
                        if (previousState == Player.STATE_BUFFERING) {
                            ((BaseVdoPlayer) this.target).handler.obtainMessage(102, 0, 0).sendToTarget();
                        }
                    } else if (state == Player.STATE_ENDED) {
                        ((BaseVdoPlayer) this.target).handler.obtainMessage(BaseVdoPlayer.MSG_ON_MEDIA_ENDED).sendToTarget();
                    }
                }
                BaseVdoPlayer baseVdoPlayer = (BaseVdoPlayer) this.target;
                // Every state change, including STATE_IDLE, also sends message 105 with
                // play-when-ready and the state.
                baseVdoPlayer.handler.obtainMessage(BaseVdoPlayer.MSG_ON_PLAYER_STATE_CHANGED, baseVdoPlayer.exoPlayer.getPlayWhenReady() ? 1 : 0, state).sendToTarget();
                return;
            default:
                return;
        }
    }

    public final void t(int value) {}

    public final void t0(long value) {}

    public final void v(long value) {}

    public final void v0(Player.Events value) {}

    public final void x(boolean flag) {}

    public final void x0(MediaMetadata metadata) {}

    public final void y(int value) {}
}
