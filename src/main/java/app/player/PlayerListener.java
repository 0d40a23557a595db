package app.player;

import android.content.Intent;
import android.os.BaseBundle;
import android.util.Log;
import android.util.Pair;

import analytics.LicenseUtils;
import app.dispatch.TaskRunnable;
import app.player2.DelayedAction;
import app.player2.PlaybackInfo;
import app.player2.VdoPlayerView;
import app.text.PlayerUtils;
import c1.b_2;
import f1.a1_2;
import f1.b1_2;
import f1.c1_2;
import f1.m1_2;
import f1.o0_2;
import f1.q0_2;
import f1.s0_2;
import f1.s1_2;
import f1.u1_2;
import f1.w0_2;
import f1.x0_2;
import f1.x1_2;
import f1.z0_2;
import f2.e_2;
import media.TrackInfo;
import util.DrmUtils;

import java.util.List;

import org.json.JSONException;

/**
 * Listener on the player whose kind picks the target: kind 0 drives a BaseVdoPlayer, any other
 * kind drives a VdoPlayerView, and each callback acts only for its own kind.
 */
public final class PlayerListener implements b1_2 {
    public final Object target;
    public final int kind;

    public PlayerListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // f1.b1_2
    public final void P(m1_2 timeline, int reason) {
        switch (this.kind) {
            case 0:
                TimelineInfo timelineInfo = new TimelineInfo(timeline);
                ((BaseVdoPlayer) this.target).handler.obtainMessage(109, Pair.create(timelineInfo, Integer.valueOf(reason))).sendToTarget();
                return;
            default:
                return;
        }
    }

    @Override // f1.b1_2
    public final void A0(boolean flag) {}

    @Override // f1.b1_2
    public final void B(long value) {}

    @Override // f1.b1_2
    public final void D0(int width, int height) {}

    @Override // f1.b1_2
    public final void I(f1.p_2 info) {}

    @Override // f1.b1_2
    public final void M(w0_2 error) {}

    @Override // f1.b1_2
    public final void M0(final x0_2 parameters) {
        switch (this.kind) {
            case 0:
                char[] digits = PlayerUtils.HEX_DIGITS;
                ((BaseVdoPlayer) this.target).handler.obtainMessage(107, Float.valueOf(parameters.a)).sendToTarget();
                // Handling on a new thread keeps this callback from blocking the player thread.
                new Thread(new TaskRunnable(25, this, parameters)).start();
                return;
            default:
                return;
        }
    }

    @Override // f1.b1_2
    public final void Q(int reason, o0_2 mediaItem) {}

    @Override // f1.b1_2
    public final void R(boolean flag) {
        switch (this.kind) {
            case 0:
                char[] digits = PlayerUtils.HEX_DIGITS;
                return;
            default:
                return;
        }
    }

    @Override // f1.b1_2
    public final void S(w0_2 error) {}

    @Override // f1.b1_2
    public final void T() {
        switch (this.kind) {
            case 0:
                return;
            default:
                VdoPlayerView vdoPlayerView = (VdoPlayerView) this.target;
                // Without a media player nothing happens, and the container stays as it was.
                if (vdoPlayerView.mediaPlayer != null) {
                    vdoPlayerView.videoContainer.setVisibility(0);
                    o0_2 mediaItem = vdoPlayerView.mediaPlayer.M0();
                    if (mediaItem == null) {
                        VdoPlayerView.onFirstFrame(vdoPlayerView);
                    } else {
                        q0_2 metadata = mediaItem.d;
                        if (metadata != null) {
                            BaseBundle extras = metadata.I;
                            // audio-only items are left alone
                            if (extras != null && extras.getBoolean("isAudio")) {
                                return;
                            }
                        }
                        PlaybackInfo playbackInfo = DrmUtils.getPlaybackInfo(mediaItem);
                        // On the first frame the playback info is stored and the check is delayed
                        // 150 ms; later frames with equal info complete at once.
                        if (vdoPlayerView.lastPlaybackInfo == null) {
                            vdoPlayerView.lastPlaybackInfo = playbackInfo;
                            vdoPlayerView.mainHandler.postDelayed(new DelayedAction(this, 0), 150L);
                        } else {
                            try {
                                if (playbackInfo != null && playbackInfo.equals(vdoPlayerView.lastPlaybackInfo)) {
                                    VdoPlayerView.onFirstFrame(vdoPlayerView);
                                } else if (!vdoPlayerView.skipRecheck) {
                                    vdoPlayerView.mainHandler.postDelayed(new DelayedAction(this, 1), 100L);
                                }
                            } catch (NullPointerException e) {
                                VdoPlayerView.onFirstFrame(vdoPlayerView);
                            }
                        }
                    }
                }
                return;
        }
    }

    @Override // f1.b1_2
    public final void U0(z0_2 commands) {}

    @Override // f1.b1_2
    public final void Y(s1_2 parameters) {}

    @Override // f1.b1_2
    public final void a0(int reason, c1_2 oldPosition, c1_2 newPosition) {}

    @Override // f1.b1_2
    public final void c(s0_2 metadata) {}

    @Override // f1.b1_2
    public final void c0(List list) {}

    @Override // f1.b1_2
    public final void d1(boolean flag) {}

    @Override // f1.b1_2
    public final void i(int value) {}

    @Override // f1.b1_2
    public final void j(f1.g_2 attributes) {}

    @Override // f1.b1_2
    public final void k(x1_2 videoSize) {
        switch (this.kind) {
            case 0:
                ((BaseVdoPlayer) this.target).onVideoSizeChanged(videoSize);
                return;
            default:
                return;
        }
    }

    @Override // f1.b1_2
    public final void k0(int value, final boolean flag) {
        switch (this.kind) {
            case 0:
                final BaseVdoPlayer baseVdoPlayer = (BaseVdoPlayer) this.target;
                // Message 105 carries play-when-ready as 1 or 0 and the playback state.
                baseVdoPlayer.handler.obtainMessage(105, flag ? 1 : 0, baseVdoPlayer.player.a()).sendToTarget();
                return;
            default:
                return;
        }
    }

    @Override // f1.b1_2
    public final void l(boolean flag) {}

    @Override // f1.b1_2
    public final void m(h1.d_2 cueGroup) {
        switch (this.kind) {
            case 0:
                e_2 listener = (e_2) ((BaseVdoPlayer) this.target).listenerRef.get();
                if (listener != null) {
                    listener.m(cueGroup);
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override // f1.b1_2
    public final void m0(u1_2 tracks) {
        switch (this.kind) {
            case 0:
                BaseVdoPlayer baseVdoPlayer = (BaseVdoPlayer) this.target;
                // For hidden media no track lists, analytics or adaptive flag are sent.
                if (!baseVdoPlayer.mediaState.hidden) {
                    TrackInfo[] availableTracks = baseVdoPlayer.getAvailableTracks();
                    final TrackInfo[] selectedTracks2 = baseVdoPlayer.getSelectedTracks2();
                    baseVdoPlayer.handler.obtainMessage(104, Pair.create(availableTracks, selectedTracks2)).sendToTarget();
                    try {
                        LicenseUtils.putSelectedTracks(((BaseVdoPlayer) this.target).analytics, selectedTracks2);
                    } catch (JSONException e) {
                        Log.getStackTraceString(e);
                        char[] digits = PlayerUtils.HEX_DIGITS;
                    }
                    if (baseVdoPlayer.context != null) {
                        new Thread(new TaskRunnable(26, this, selectedTracks2)).start();
                    }
                    // Pending track choices are applied once the request is no longer active, then
                    // cleared so they run only once.
                    if (!baseVdoPlayer.mediaState.request.isActive()) {
                        TrackInfo[] pendingTracks = baseVdoPlayer.tracks;
                        if (pendingTracks != null && pendingTracks.length > 0) {
                            char[] digits = PlayerUtils.HEX_DIGITS;
                            for (TrackInfo trackInfo : pendingTracks) {
                                // A track that fails to select is skipped and the rest are still
                                // tried.
                                try {
                                    ((BaseVdoPlayer) this.target).selectTrack(trackInfo);
                                } catch (NullPointerException e2) {
                                    Log.getStackTraceString(e2);
                                    char[] hexDigits = PlayerUtils.HEX_DIGITS;
                                }
                            }
                            baseVdoPlayer.tracks = null;
                        }
                    }
                    boolean hasMultipleQualities = baseVdoPlayer.hasMultipleQualities();
                    Intent intent = new Intent("action_playback_data");
                    intent.putExtra("is_adaptive_playback", hasMultipleQualities);
                    b_2.a(baseVdoPlayer.context).c(intent);
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override // f1.b1_2
    public final void n(q0_2 metadata) {}

    @Override // f1.b1_2
    public final void n0(float volume) {}

    @Override // f1.b1_2
    public final void onPlayerStateChanged(boolean playWhenReady, int playbackState) {}

    @Override // f1.b1_2
    public final void s(int value, boolean flag) {}

    @Override // f1.b1_2
    public final void s0(int state) {
        switch (this.kind) {
            case 0:
                ((BaseVdoPlayer) this.target).player.j();
                char[] digits = PlayerUtils.HEX_DIGITS;
                // State 3 means ready; the surface is attached again before the state is stored.
                if (state == 3) {
                    BaseVdoPlayer baseVdoPlayer = (BaseVdoPlayer) this.target;
                    baseVdoPlayer.player.h0(baseVdoPlayer.surfaceView);
                }
                int previousState = ((BaseVdoPlayer) this.target).state;
                ((BaseVdoPlayer) this.target).state = state;
                if (state != 1) {
                    if (state == 2) {
                        // A buffering start (102 with 1) is sent only on entering state 2, not on
                        // each repeat.
                        if (previousState != 2) {
                            ((BaseVdoPlayer) this.target).handler.obtainMessage(102, 1, 0).sendToTarget();
                        }
                    } else if (state == 3) {
                        BaseVdoPlayer baseVdoPlayer = (BaseVdoPlayer) this.target;
                        // Reaching ready allows one more automatic retry in PlayerReceiver.
                        baseVdoPlayer.autoPlay = true;
                        baseVdoPlayer.postLoaded(true);
                        // A buffering end (102 with 0) is sent only when leaving state 2.
                        if (previousState == 2) {
                            ((BaseVdoPlayer) this.target).handler.obtainMessage(102, 0, 0).sendToTarget();
                        }
                    } else if (state == 4) {
                        ((BaseVdoPlayer) this.target).handler.obtainMessage(106).sendToTarget();
                    }
                }
                BaseVdoPlayer baseVdoPlayer = (BaseVdoPlayer) this.target;
                // Every state change, including state 1, also sends message 105 with
                // play-when-ready and the state.
                baseVdoPlayer.handler.obtainMessage(105, baseVdoPlayer.player.j() ? 1 : 0, state).sendToTarget();
                return;
            default:
                return;
        }
    }

    @Override // f1.b1_2
    public final void t(int value) {}

    @Override // f1.b1_2
    public final void t0(long value) {}

    @Override // f1.b1_2
    public final void v(long value) {}

    @Override // f1.b1_2
    public final void v0(a1_2 value) {}

    @Override // f1.b1_2
    public final void x(boolean flag) {}

    @Override // f1.b1_2
    public final void x0(q0_2 metadata) {}

    @Override // f1.b1_2
    public final void y(int value) {}
}
