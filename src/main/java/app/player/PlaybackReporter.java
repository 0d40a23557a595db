package app.player;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.media3.exoplayer.ExoPlayer;

import app.download.DownloadDatabase;
import drm.LicenseUtils;
import receiver.PlaybackDataReceiver;
import app.download.session.PlaybackSession;
import app.download.session.PlayerConfigParser;
import app.text.PlayerUtils;

import f1.a1_2;
import f1.b1_2;
import f1.c1_2;
import f1.d1_2;
import f1.m1_2;
import f1.o0_2;
import f1.s0_2;
import f1.s1_2;
import f1.t1_2;
import f1.u1_2;
import f1.w0_2;
import f1.x0_2;
import f1.x1_2;
import f1.z0_2;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import o1.q0_2;

import org.json.JSONException;
import org.json.JSONObject;

import p1.n0_2;

public final class PlaybackReporter implements b1_2, p1.c_2, Handler.Callback {
    public Context context;
    public final ExoPlayer player;
    public final n0_2 sessionProvider;
    public PlaybackSession session = null;
    public o0_2 mediaItem = null;
    public long totalPlayTime = 0, bufferCount = 0, lastRecordedTime = 0;
    public int[] playedSeconds = new int[0];
    public boolean startedPlaying = false, isReady = false, autoQuality;
    public int playbackState = -1;
    public final Handler handler;
    public PlaybackTask
            stateTask = new PlaybackTask(this, 0),
            bufferPollTask = new PlaybackTask(this, 1),
            positionTask = new PlaybackTask(this, 2);
    public final PlaybackDataReceiver playbackReceiver;
    public final PlaybackTask sessionTimeoutTask = new PlaybackTask(this, 3);
    public final DownloadDatabase storage;
    public Set availableQualities;

    public PlaybackReporter(Context context, ExoPlayer exoPlayer, DownloadDatabase storage, n0_2 sessionProvider) {
        // The receiver is created before the context is stored; it is registered for
        // action_playback_data at the end of the constructor and unregistered in release.
        this.playbackReceiver = new PlaybackDataReceiver(this, 11);
        this.context = context;
        // The session provider is attached to the player only when a player is given; every other
        // player access below also checks for null except in s0.
        if ((this.player = exoPlayer) != null)
            ((p1.b0_2) ((q0_2) exoPlayer).s).C.a(sessionProvider);
        this.sessionProvider = sessionProvider;
        this.storage = storage;
        // All playback tasks run on the main looper, so they never run concurrently with these
        // player callbacks.
        handler = new Handler(Looper.getMainLooper(), this);
        c1.b_2.a(context).b(playbackReceiver, new IntentFilter("action_playback_data"));
    }

    @Override
    public final void A() {
    }

    @Override
    public final void A0(boolean isExporting) {
    }

    @Override
    public final void B(long value) {
    }

    @Override
    public final void B0() {
    }

    @Override
    public final void C(String videoCodec) {
        if (session == null)
            return;
        try {
            JSONObject rootObj = new JSONObject();
            rootObj.put("cdc", videoCodec);
            session.recordEvent("vcdc", rootObj.toString());
            char[] hexDigits = PlayerUtils.HEX_DIGITS;
        } catch (Exception e) {
            Log.getStackTraceString(e);
            char[] hexDigits = PlayerUtils.HEX_DIGITS;
        }
    }

    @Override
    public final void C0() {
    }

    @Override
    public final void D() {
    }

    @Override
    public final void D0(int value, int otherValue) {
    }

    @Override
    public final void E() {
    }

    @Override
    public final void E0() {
    }

    @Override
    public final void F(int videoFrame) {
    }

    @Override
    public final void F0() {
    }

    @Override
    public final void G() {
    }

    @Override
    public final void G0() {
    }

    @Override
    public final void H(w0_2 error) {
    }

    @Override
    public final void H0() {
    }

    @Override
    public final void I(f1.p_2 deviceInfo) {
    }

    @Override
    public final void I0() {
    }

    @Override
    public final void J() {
    }

    @Override
    public final void J0() {
    }

    @Override
    public final void K() {
    }

    @Override
    public final void K0() {
    }

    @Override
    public final void L(p1.b_2 eventTime, d2.z_2 loadEventInfo) {
    }

    @Override
    public final void L0() {
    }

    @Override
    public final void M(w0_2 error) {
    }

    @Override
    public final void M0(x0_2 parameters) {
    }

    @Override
    public final void N() {
    }

    @Override
    public final void N0() {
        if (session == null)
            return;
        LicenseUtils.logEvent(session, "Session Released");
    }

    @Override
    public final void O(x1_2 videoSize) {
    }

    @Override
    public final void O0() {
        if (session == null)
            return;
        LicenseUtils.logEvent(session, "Key Loaded");
    }

    @Override
    public final void P(m1_2 mediaItem, int value) {
    }

    @Override
    public final void P0() {
    }

    @Override
    public final void Q(int value, o0_2 mediaSource) {
        // A new media item resets the ready flags so the next ready state restarts the per-item
        // tracking.
        this.startedPlaying = this.isReady = false;
        // Detail rows of the outgoing item are deleted before the session switches, while
        // mediaItem still points to it.
        if (mediaItem != null && !mediaItem.a.isEmpty())
            storage.deleteRows("media_item_detail", "media_Id = ?", new String[]{mediaItem.a});
        // A null media source ends the current item, so its final report is sent here.
        if (mediaSource == null)
            sendFinalReport();
        if (mediaSource != null) {
            u1.d0_2 obj = PlayerUtils.extractOfflineInfo(mediaSource);
            // The cached session is looked up with the offline flag of the new source, so offline
            // and streamed copies of the same id can map to different sessions.
            PlaybackSession currentTracker = PlayerConfigParser.getInstance().getCachedEntry(mediaSource.a, obj != null && obj.x);
            // State only changes when the cached session differs; the old offline item is marked
            // deletable and the old session evicted before the new one takes over.
            if (session != currentTracker) {
                if (mediaItem != null && mediaItem.b != null && (obj = PlayerUtils.extractOfflineInfo(mediaItem)) != null && obj.x)
                    storage.setCanDelete((String) obj.y, true);
                if (session != null)
                    PlayerConfigParser.getInstance().evictEntries(session);
                session = currentTracker;
                mediaItem = mediaSource;
            }
        }
    }

    @Override
    public final void Q0(int value, c1_2 timeline) {
    }

    @Override
    public final void R(boolean isRepeatModeEnabled) {
    }

    @Override
    public final void R0() {
    }

    @Override
    public final void S(w0_2 playerError) {
        // Player errors are forwarded as a local broadcast rather than handled here.
        Intent intent = new Intent("action_vdo_playback_exception");
        intent.putExtra("vdo_playback_exception", playerError);
        c1.b_2.a(context).c(intent);
    }

    @Override
    public final void S0() {
    }

    @Override
    public final void T() {
    }

    @Override
    public final void T0() {
        if (session == null)
            return;
        LicenseUtils.logEvent(session, "Session Acquired");
    }

    @Override
    public final void U() {
    }

    @Override
    public final void U0(z0_2 playerCommands) {
    }

    @Override
    public final void V() {
    }

    @Override
    public final void V0() {
    }

    @Override
    public final void W() {
    }

    @Override
    public final void W0() {
    }

    @Override
    public final void X() {
    }

    @Override
    public final void X0() {
    }

    @Override
    public final void Y(s1_2 effect) {
    }

    @Override
    public final void Y0() {
    }

    @Override
    public final void Z() {
    }

    @Override
    public final void Z0() {
    }

    @Override
    public final void a(o1.g_2 cueGroup) {
    }

    @Override
    public final void a0(int value, c1_2 timeline, c1_2 timeline2) {
    }

    @Override
    public final void a1() {
    }

    @Override
    public final void b() {
    }

    @Override
    public final void b0() {
    }

    @Override
    public final void b1() {
    }

    @Override
    public final void c(s0_2 playbackParameters) {
    }

    @Override
    public final void c0(List list) {
    }

    @Override
    public final void c1() {
    }

    @Override
    public final void d() {
    }

    @Override
    public final void d0() {
    }

    @Override
    public final void d1(boolean playWhenReady) {
        String action = playWhenReady ? "play" : "pause";
        if (session != null)
            session.recordEvent(action, null);
    }

    @Override
    public final void e() {
    }

    @Override
    public final void e0() {
    }

    @Override
    public final void e1(d1_2 tracks, w4.e_2 trackSelections) {
    }

    @Override
    public final void f() {
    }

    @Override
    public final void f0() {
    }

    /**
     * The receiver is unregistered first so no broadcast reaches this object while it is being
     * torn down.
     */
    public final void release() {
        c1.b_2 localBroadcast = c1.b_2.a(context);
        localBroadcast.d(playbackReceiver);
        Handler handler = this.handler;
        handler.removeCallbacks(sessionTimeoutTask);
        if (session != null) {
            // The final report must be sent before the session is evicted and cleared, since
            // sendFinalReport reads this.session.
            sendFinalReport();
            PlayerConfigParser.getInstance().evictEntries(session);
            session = null;
        }
        o0_2 mediaSource = mediaItem;
        if (mediaSource != null && mediaSource.b != null) {
            u1.d0_2 obj = PlayerUtils.extractOfflineInfo(mediaSource);
            if (obj != null && obj.x) {
                String str = (String) obj.y;
                storage.setCanDelete(str, true);
            }
        }
        handler.removeCallbacks(positionTask);
        handler.removeCallbacks(stateTask);
        handler.removeCallbacks(bufferPollTask);
    }

    @Override
    public final void g() {
    }

    @Override
    public final void g0(p1.b_2 eventTime, int value, long longValue) {
    }

    public final String buildPlaybackData() throws JSONException {
        PlaybackSession session = this.session;
        ExoPlayer player = this.player;
        // The gap between the two player positions is used as the buffered-ahead length; a
        // negative gap is clamped to zero below, e.g. 42000 and 30000 ms give bl = 12.
        long currentPlaybackPosition = player == null ? 0 : ((q0_2) player).D() - ((q0_2) player).H0();
        long playbackPosition = currentPlaybackPosition > 0 ? currentPlaybackPosition : 0;
        int t = session == null ? 0 : session.elapsedMillis();
        int pt = player == null ? 0 : (int) (((q0_2) player).H0() / 1000);
        int bl = (int) (playbackPosition / 1000);
        // st defaults to 3 with no player; -1 means not yet ready, 3 ended, 1 playing and 2
        // paused.
        int st = 3;
        if (player != null) {
            boolean isInitial = !this.isReady, isEnded = ((q0_2) player).a() == 4, playWhenReady = ((q0_2) player).j();
            if (isInitial) {
                st = -1;
            } else if (isEnded) {
                st = 3;
            } else {
                st = playWhenReady ? 1 : 2;
            }
        }
        int tp = (int) this.totalPlayTime, tc = (int) this.bufferCount;
        boolean ib = player != null && ((q0_2) player).a() == 2;
        String qp = "";
        int qb = 0;
        String cc = "";
        f1.v_2 videoFormat = null;
        if (player != null) {
            ((q0_2) player).B1();
            videoFormat = ((q0_2) player).P;
        }
        char[] hexDigits = PlayerUtils.HEX_DIGITS;
        if (!autoQuality) {
            if (videoFormat == null || availableQualities == null)
                qp = "";
            else {
                // With a single available height no lowest or highest can be told apart, so it is
                // reported as Auto; otherwise the current height is compared against the set's
                // minimum and maximum.
                if (availableQualities.size() != 1) {
                    if (((Integer) Collections.min(availableQualities)).intValue() == videoFormat.i_3) {
                        qp = "Lowest";
                    } else if (((Integer) Collections.max(availableQualities)).intValue() == videoFormat.i_3) {
                        qp = "Highest";
                    } else {
                        qp = "Middle";
                    }
                } else {
                    qp = "Auto";
                }
            }
        } else {
            qp = "Auto";
        }
        if (player != null) {
            ((q0_2) player).B1();
            if (((q0_2) player).P != null) {
                ((q0_2) player).B1();
                qb = ((q0_2) player).P.i_3;
            }
            u1_2 groups = ((q0_2) player).I();
            if (groups != null) {
                f1.v_2 cf = null;
                int i = 0;
                ListIterator listIterator = groups.a.listIterator(0);
                while (true) {
                    if (!listIterator.hasNext()) {
                        break;
                    }
                    t1_2 trackGroupState = (t1_2) listIterator.next();
                    // Only track groups of type 3 are searched, and the first selected format
                    // found supplies the cc value; the loop stops at the first match.
                    if (trackGroupState.b.c == 3) {
                        for (i = 0; i < trackGroupState.a; i++) {
                            if (trackGroupState.e[i]) {
                                cf = trackGroupState.b.d[i];
                                break;
                            }
                        }
                    }
                    if (cf != null) {
                        cc = cf.d;
                        break;
                    } else
                        continue;

                }
            }
        }
        JSONObject rootObj = new JSONObject();
        rootObj.put("t", t);
        rootObj.put("pt", pt);
        rootObj.put("bl", bl);
        rootObj.put("st", st);
        rootObj.put("tp", tp);
        rootObj.put("tc", tc);
        // These fields are sent with fixed values so the report always carries the same set of
        // keys.
        rootObj.put("vo", 1.0);
        rootObj.put("ib", ib);
        rootObj.put("is", false);
        rootObj.put("bw", 0);
        rootObj.put("fs", 0);
        rootObj.put("isInView", true);
        rootObj.put("isWindowInFocus", true);
        rootObj.put("isVideoInFocus", true);
        rootObj.put("qp", qp);
        rootObj.put("qb", qb);
        rootObj.put("cc", cc);
        return rootObj.toString();
    }

    @Override
    public final void h() {
    }

    @Override
    public final void h0() {
    }

    /**
     * Any failure while building or storing the report is caught and logged, so a final report
     * never throws to the caller.
     */
    public final void sendFinalReport() {
        try {
            if (session != null) {
                if (sessionProvider != null)
                    LicenseUtils.setSessionKey(session, sessionProvider.l());
                if (session != null)
                    session.recordEvent("stop", null);
                session.setTech(buildPlaybackData());
            }
        } catch (Exception e) {
            Log.getStackTraceString(e);
            char[] hexDigits = PlayerUtils.HEX_DIGITS;
        }
    }

    @Override
    public final boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public final void i(int value) {
    }

    @Override
    public final void i0(d2.z_2 loadEventInfo, IOException iOException) {
    }

    @Override
    public final void j(f1.g_2 decoderCounters) {
    }

    @Override
    public final void j0() {
    }

    @Override
    public final void k(x1_2 videoSize) {
        int w = videoSize.a, h = videoSize.b;
        float pr = videoSize.d;
        String.format(Locale.US, "size: %d x %d (pr %f)", w, h, pr);
        char[] hexDigits = PlayerUtils.HEX_DIGITS;
        try {
            PlaybackSession session = this.session;
            if (session != null) {
                JSONObject rootObj = new JSONObject();
                rootObj.put("w", w);
                rootObj.put("h", h);
                rootObj.put("pr", pr);
                session.recordEvent("vsize", rootObj.toString());
            }
        } catch (Exception e) {
            Log.getStackTraceString(e);
            hexDigits = PlayerUtils.HEX_DIGITS;
        }

    }

    @Override
    public final void k0(int value, boolean flag) {
    }

    @Override
    public final void l(boolean playWhenReady) {
    }

    @Override
    public final void l0() {
        if (session == null)
            return;
        LicenseUtils.logEvent(session, "Key Restored");
    }

    @Override
    public final void m(h1.d_2 decoderCounters) {
    }

    @Override
    public final void m0(u1_2 trackGroups) {
    }

    @Override
    public final void n(f1.q0_2 playbackException) {
    }

    @Override
    public final void n0(float playbackSpeed) {
    }

    @Override
    public final void o() {
    }

    @Override
    public final void o0() {
    }

    @Override
    public final void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
    }

    @Override
    public final void p() {
    }

    @Override
    public final void p0() {
    }

    @Override
    public final void q() {
    }

    @Override
    public final void q0() {
    }

    @Override
    public final void r() {
    }

    @Override
    public final void r0(String audioCodec) {
        if (session == null)
            return;
        try {
            JSONObject rootObj = new JSONObject();
            rootObj.put("cdc", audioCodec);
            session.recordEvent("acdc", rootObj.toString());
            char[] hexDigits = PlayerUtils.HEX_DIGITS;
        } catch (Exception e) {
            Log.getStackTraceString(e);
            char[] hexDigits = PlayerUtils.HEX_DIGITS;
        }
    }

    @Override
    public final void s(int value, boolean flag) {
    }

    @Override
    public final void s0(int state) {
        // State 1 resets the flags only after some earlier state was seen; the first callback
        // after construction, when playbackState is still -1, leaves them alone.
        if (state == 1 && playbackState != -1)
            this.startedPlaying = this.isReady = false;
        else if (state == 4 && session != null)
            session.recordEvent("videoEnded", null);
        else if (state == 3) {
            this.isReady = true;
            if (!this.startedPlaying) {
                // The player signals an unknown duration with Long.MIN_VALUE + 1; playback only
                // counts as started once a real duration is known, so while unknown this block
                // runs again on the next ready state.
                this.startedPlaying = ((q0_2) player).n() != -9223372036854775807L;
                long duration = ((q0_2) player).n();
                // Arrays are only sized for a duration in (0, 3 h), so each whole second gets one
                // slot; e.g. 125000 ms gives 125 slots. Unknown, zero or longer durations leave an
                // empty array.
                this.playedSeconds = new int[duration > 0 && duration < 3 * 60 * 60 * 1000 ? (int) TimeUnit.MILLISECONDS.toSeconds(duration) : 0];
                Arrays.fill(this.playedSeconds, 0);
                lastRecordedTime = 0;
                Handler handler = this.handler;
                // Each task is removed before being posted so a repeated ready state never leaves
                // two copies of the same task queued on the main handler.
                handler.removeCallbacks(positionTask);
                handler.post(positionTask);
                handler.removeCallbacks(stateTask);
                handler.post(stateTask);
                handler.removeCallbacks(bufferPollTask);
                handler.postDelayed(bufferPollTask, 5000);
                // The session timeout task is posted without a prior remove, so it is cleared only
                // in release.
                handler.postDelayed(sessionTimeoutTask, 5 * 60 * 1000);
            }
        }
        // Buffer start and stop are recorded only on transitions into and out of state 2, so
        // repeated state 2 callbacks do not produce duplicate events.
        if (playbackState != 2 && state == 2) {
            if (session != null)
                session.recordEvent("bufferStart", null);
        }
        if (playbackState == 2 && state != 2) {
            if (session != null)
                session.recordEvent("bufferStop", null);
        }
        // The previous state must be stored last, because the transition checks above compare it
        // with the new state.
        this.playbackState = state;
    }

    @Override
    public final void t(int value) {
    }

    @Override
    public final void t0(long value) {
    }

    @Override
    public final void u() {
    }

    @Override
    public final void u0(Exception exception) {
        if (session == null)
            return;
        LicenseUtils.logEvent(session, "Session Manager Error");
    }

    @Override
    public final void v(long value) {
    }

    @Override
    public final void v0(a1_2 metadata) {
    }

    @Override
    public final void w() {
    }

    @Override
    public final void w0() {
    }

    @Override
    public final void x(boolean isPlaying) {
    }

    @Override
    public final void x0(f1.q0_2 playbackException) {
    }

    @Override
    public final void y(int value) {
    }

    @Override
    public final void y0() {
        if (session == null)
            return;
        LicenseUtils.logEvent(session, "Keys Removed");
    }

    @Override
    public final void z() {
    }

    @Override
    public final void z0() {
    }
}
