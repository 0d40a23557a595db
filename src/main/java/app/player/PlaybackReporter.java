/*
 * Listens to player and analytics callbacks and turns them into events on the PlaybackSession tied
 * to the current media item. onMediaItemTransition fetches that session from the
 * PlayerConfigParser cache and swaps it in, and the event-recording callbacks do nothing while no
 * session is set. onPlaybackStateChanged tracks ready and buffering transitions and, once playback
 * is ready, posts the periodic tasks to a main-looper Handler. buildPlaybackData gathers a JSON
 * snapshot of position, buffering, state, quality and caption language, which sendFinalReport
 * stores on the session. The receiver registered in the constructor and the posted tasks stay live
 * until release is called.
 */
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
import reporting.SessionEvents;
import receiver.PlaybackDataReceiver;
import app.download.session.PlaybackSession;
import app.download.session.PlayerConfigParser;
import app.text.PlayerUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;
import androidx.media3.common.DeviceInfo;
import androidx.media3.common.Format;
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
import androidx.media3.exoplayer.DecoderCounters;
import androidx.media3.exoplayer.DecoderReuseEvaluation;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.analytics.AnalyticsListener.EventTime;
import androidx.media3.exoplayer.analytics.MediaMetricsListener;
import androidx.media3.exoplayer.audio.AudioSink;
import androidx.media3.exoplayer.source.LoadEventInfo;
import androidx.media3.exoplayer.source.MediaLoadData;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import org.json.JSONException;
import org.json.JSONObject;

import app.drmsession.DrmRequestInfo;
import com.ralronia.aegis.workers.ApiUsageDataSyncer;
import com.ralronia.aegis.workers.CrashLogSyncer;

/**
 * Each of the four PlaybackTask runnables receives this instance and is posted to the main-looper
 * Handler, so the tasks share these fields with the listener callbacks.
 */
public final class PlaybackReporter implements Player.Listener, AnalyticsListener, Handler.Callback {
    public Context context;
    public final ExoPlayer player;
    public final MediaMetricsListener sessionProvider;
    public PlaybackSession session = null;
    public MediaItem mediaItem = null;
    /**
     * totalPlayTime and bufferCount are narrowed to int and written under the tp and tc keys of
     * the snapshot; lastRecordedTime is reset to 0 each time tracking starts.
     */
    public long totalPlayTime = 0, bufferCount = 0, lastRecordedTime = 0;
    /**
     * Holds one slot per second of media and is sized when tracking starts. It stays empty until
     * then, and also for media of unknown length or of three hours or more.
     */
    public int[] playedSeconds = new int[0];
    /**
     * startedPlaying keeps the ready-state set-up from repeating. isReady becomes true on
     * STATE_READY and is cleared on item changes and on a return to idle. autoQuality makes the qp
     * key report Auto.
     */
    public boolean startedPlaying = false, isReady = false, autoQuality;
    /**
     * -1 means no state has been reported yet. Afterwards the field holds the last state, so
     * onPlaybackStateChanged can detect buffering transitions.
     */
    public int playbackState = -1;
    public final Handler handler;
    public PlaybackTask
            stateTask = new PlaybackTask(this, 0),
            bufferPollTask = new PlaybackTask(this, 1),
            positionTask = new PlaybackTask(this, 2);
    public final PlaybackDataReceiver playbackReceiver;
    public final PlaybackTask sessionTimeoutTask = new PlaybackTask(this, 3);
    public final DownloadDatabase storage;
    /**
     * Raw set whose elements must be Integer bitrates, since buildPlaybackData casts its minimum
     * and maximum to Integer to compare them with the current video bitrate.
     */
    public Set availableQualities;

    public PlaybackReporter(Context context, ExoPlayer exoPlayer, DownloadDatabase storage, MediaMetricsListener sessionProvider) {
        this.playbackReceiver = new PlaybackDataReceiver(this, 11);
        this.context = context;
        // The session provider is attached to the player only when a player is given; every other
        // player access below also checks for null except in onPlaybackStateChanged.
        if ((this.player = exoPlayer) != null)
            exoPlayer.addAnalyticsListener(sessionProvider);
        this.sessionProvider = sessionProvider;
        this.storage = storage;
        // Posted runnables bypass handleMessage; this instance only acts as the callback for plain
        // messages.
        handler = new Handler(Looper.getMainLooper(), this);
        // The receiver stays registered until release unregisters it.
        LocalBroadcastManager.getInstance(context).registerReceiver(playbackReceiver, new IntentFilter("action_playback_data"));
    }

    /**
     * Empty body, like the other one- and two-letter methods here, so calling them has no effect.
     */
    public final void A() {
    }

    public final void A0(boolean isExporting) {
    }

    public final void B(long value) {
    }

    public final void B0() {
    }

    /**
     * Records a vcdc event whose JSON holds the codec under cdc. A JSON or recording exception is
     * caught, so it does not escape into the player's callback.
     */
    @Override
    public final void onVideoDecoderInitialized(EventTime eventTime, String videoCodec, long initializedTimestampMs, long initializationDurationMs) {
        if (session == null)
            return;
        try {
            JSONObject rootObj = new JSONObject();
            rootObj.put("cdc", videoCodec);
            session.recordEvent("vcdc", rootObj.toString());
        } catch (Exception e) {
            Log.getStackTraceString(e);
        }
    }

    public final void C0() {
    }

    public final void D() {
    }

    public final void D0(int value, int otherValue) {
    }

    public final void E() {
    }

    public final void E0() {
    }

    public final void F(int videoFrame) {
    }

    public final void F0() {
    }

    public final void G() {
    }

    public final void G0() {
    }

    @Override
    public final void onPlayerErrorChanged(PlaybackException error) {
    }

    public final void H0() {
    }

    @Override
    public final void onDeviceInfoChanged(DeviceInfo deviceInfo) {
    }

    public final void I0() {
    }

    public final void J() {
    }

    public final void J0() {
    }

    public final void K() {
    }

    public final void K0() {
    }

    @Override
    public final void onLoadStarted(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
    }

    public final void L0() {
    }

    @Override
    public final void onPlayerError(EventTime eventTime, PlaybackException error) {
    }

    @Override
    public final void onPlaybackParametersChanged(PlaybackParameters parameters) {
    }

    public final void N() {
    }

    /**
     * Each DRM callback in this class logs a fixed label through SessionEvents and does nothing
     * while no session is set.
     */
    @Override
    public final void onDrmSessionReleased(EventTime eventTime) {
        if (session == null)
            return;
        SessionEvents.logEvent(session, "Session Released");
    }

    @Override
    public final void onVideoSizeChanged(EventTime eventTime, VideoSize videoSize) {
    }

    @Override
    public final void onDrmKeysLoaded(EventTime eventTime) {
        if (session == null)
            return;
        SessionEvents.logEvent(session, "Key Loaded");
    }

    @Override
    public final void onTimelineChanged(Timeline timeline, int value) {
    }

    public final void P0() {
    }

    /**
     * Receives the next item when the player moves on, or null.
     */
    @Override
    public final void onMediaItemTransition(MediaItem newItem, int reason) {
        // Clearing both flags makes the next STATE_READY restart tracking for the new item, and
        // makes the snapshot state -1 until then.
        this.startedPlaying = this.isReady = false;
        // The download-database row of the item being left is removed, keyed by its media id; an
        // empty id skips the delete.
        if (mediaItem != null && !mediaItem.mediaId.isEmpty())
            storage.deleteRows("media_item_detail", "media_Id = ?", new String[]{mediaItem.mediaId});
        // A null item sends the final report for the current session, but session and mediaItem
        // stay set.
        if (newItem == null)
            sendFinalReport();
        if (newItem != null) {
            DrmRequestInfo requestInfo = PlayerUtils.extractOfflineInfo(newItem);
            // The cached session is looked up by media id and by whether the item's DRM info marks
            // it offline; missing DRM info counts as not offline.
            PlaybackSession currentTracker = PlayerConfigParser.getInstance().getCachedEntry(newItem.mediaId, requestInfo != null && requestInfo.isOffline);
            // When the same session comes back nothing is swapped, so mediaItem changes only
            // together with session.
            if (session != currentTracker) {
                // The offline download of the item being left is marked deletable once playback
                // moves off it.
                if (mediaItem != null && mediaItem.localConfiguration != null && (requestInfo = PlayerUtils.extractOfflineInfo(mediaItem)) != null && requestInfo.isOffline)
                    storage.setCanDelete(requestInfo.mediaId, true);
                // The old session is evicted from the cache before the new one replaces it.
                if (session != null)
                    PlayerConfigParser.getInstance().evictEntries(session);
                session = currentTracker;
                mediaItem = newItem;
            }
        }
    }

    @Override
    public final void onPositionDiscontinuity(EventTime eventTime, int value) {
    }

    public final void R(boolean isRepeatModeEnabled) {
    }

    public final void R0() {
    }

    /**
     * Forwards the error as a local broadcast on action_vdo_playback_exception, with the exception
     * under vdo_playback_exception; no session event is recorded here.
     */
    @Override
    public final void onPlayerError(PlaybackException playerError) {
        Intent intent = new Intent("action_vdo_playback_exception");
        intent.putExtra("vdo_playback_exception", playerError);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public final void S0() {
    }

    public final void T() {
    }

    @Override
    public final void onDrmSessionAcquired(EventTime eventTime, int state) {
        if (session == null)
            return;
        SessionEvents.logEvent(session, "Session Acquired");
    }

    public final void U() {
    }

    @Override
    public final void onAvailableCommandsChanged(Player.Commands playerCommands) {
    }

    public final void V() {
    }

    public final void V0() {
    }

    public final void W() {
    }

    public final void W0() {
    }

    public final void X() {
    }

    public final void X0() {
    }

    @Override
    public final void onTrackSelectionParametersChanged(TrackSelectionParameters parameters) {
    }

    public final void Y0() {
    }

    public final void Z() {
    }

    public final void Z0() {
    }

    @Override
    public final void onVideoEnabled(EventTime eventTime, DecoderCounters decoderCounters) {
    }

    @Override
    public final void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int value) {
    }

    public final void a1() {
    }

    public final void b() {
    }

    public final void b0() {
    }

    public final void b1() {
    }

    @Override
    public final void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
    }

    public final void c0(List list) {
    }

    public final void c1() {
    }

    public final void d() {
    }

    public final void d0() {
    }

    /**
     * Records play or pause from playWhenReady alone, whatever the reason code.
     */
    @Override
    public final void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        String action = playWhenReady ? "play" : "pause";
        if (session != null)
            session.recordEvent(action, null);
    }

    public final void e() {
    }

    public final void e0() {
    }

    @Override
    public final void onEvents(Player player, AnalyticsListener.Events events) {
    }

    public final void f() {
    }

    public final void f0() {
    }

    /**
     * Once this returns, session is null, so session-guarded callbacks record nothing.
     */
    public final void release() {
        LocalBroadcastManager localBroadcast = LocalBroadcastManager.getInstance(context);
        localBroadcast.unregisterReceiver(playbackReceiver);
        Handler handler = this.handler;
        handler.removeCallbacks(sessionTimeoutTask);
        // The final report runs before the session is evicted and set to null, because
        // sendFinalReport reads it.
        if (session != null) {
            sendFinalReport();
            PlayerConfigParser.getInstance().evictEntries(session);
            session = null;
        }
        // The last item's offline download is marked deletable, as onMediaItemTransition does for
        // items that are left.
        MediaItem mediaSource = mediaItem;
        if (mediaSource != null && mediaSource.localConfiguration != null) {
            DrmRequestInfo requestInfo = PlayerUtils.extractOfflineInfo(mediaSource);
            if (requestInfo != null && requestInfo.isOffline) {
                storage.setCanDelete(requestInfo.mediaId, true);
            }
        }
        // Removes pending runs of the other three tasks so none fires after release.
        handler.removeCallbacks(positionTask);
        handler.removeCallbacks(stateTask);
        handler.removeCallbacks(bufferPollTask);
        // A finished playback syncs the telemetry rows (usage counts, crash logs) to the server.
        WorkManager.getInstance(context).enqueue(Arrays.asList(OneTimeWorkRequest.from(ApiUsageDataSyncer.class), OneTimeWorkRequest.from(CrashLogSyncer.class)));
    }

    public final void g() {
    }

    @Override
    public final void onDroppedVideoFrames(EventTime eventTime, int droppedFrames, long elapsedMs) {
    }

    /**
     * Builds the JSON snapshot that sendFinalReport stores. Without a player, pt, bl and qb are 0,
     * st is 3, ib is false and cc is empty.
     */
    public final String buildPlaybackData() throws JSONException {
        PlaybackSession session = this.session;
        ExoPlayer player = this.player;
        // The buffered-ahead time can come out negative, so it is clamped to zero. Example:
        // buffered 12500 ms at position 4000 ms gives bl = 8 after integer division by 1000.
        long bufferedAhead = player == null ? 0 : player.getBufferedPosition() - player.getCurrentPosition();
        long bufferedAheadMs = bufferedAhead > 0 ? bufferedAhead : 0;
        // t is the session's elapsed milliseconds, and pt is the playback position in whole
        // seconds.
        int t = session == null ? 0 : session.elapsedMillis();
        int pt = player == null ? 0 : (int) (player.getCurrentPosition() / 1000);
        int bl = (int) (bufferedAheadMs / 1000);
        // st is -1 before the current item's first ready state, 3 when playback has ended or there
        // is no player, and otherwise 1 if play is wanted or 2 if paused. The ready flag is
        // checked before the ended state, so an item that ends before isReady was set reports -1.
        int st = 3;
        if (player != null) {
            boolean isInitial = !this.isReady, isEnded = player.getPlaybackState() == Player.STATE_ENDED, playWhenReady = player.getPlayWhenReady();
            if (isInitial) {
                st = -1;
            } else if (isEnded) {
                st = 3;
            } else {
                st = playWhenReady ? 1 : 2;
            }
        }
        int tp = (int) this.totalPlayTime, tc = (int) this.bufferCount;
        boolean ib = player != null && player.getPlaybackState() == Player.STATE_BUFFERING;
        String qp = "";
        int qb = 0;
        String cc = "";
        Format videoFormat = null;
        if (player != null) {
            videoFormat = player.getVideoFormat();
        }
        // qp is Auto when auto quality is on or exactly one bitrate is known. Otherwise the
        // current bitrate is placed against the set: with {800000, 1500000, 3000000} and bitrate
        // 1500000 the result is Middle, and a bitrate matching neither end also gives Middle. An
        // empty set reaches Collections.min, which throws NoSuchElementException.
        if (!autoQuality) {
            if (videoFormat == null || availableQualities == null)
                qp = "";
            else {
                if (availableQualities.size() != 1) {
                    if (((Integer) Collections.min(availableQualities)).intValue() == videoFormat.bitrate) {
                        qp = "Lowest";
                    } else if (((Integer) Collections.max(availableQualities)).intValue() == videoFormat.bitrate) {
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
            if (player.getVideoFormat() != null) {
                // qb is the current video bitrate, or Format.NO_VALUE when the format does not
                // state one.
                qb = player.getVideoFormat().bitrate;
            }
            Tracks groups = player.getCurrentTracks();
            if (groups != null) {
                Format cf = null;
                int i = 0;
                ListIterator listIterator = groups.getGroups().listIterator(0);
                while (true) {
                    if (!listIterator.hasNext()) {
                        break;
                    }
                    Tracks.Group trackGroupState = (Tracks.Group) listIterator.next();
                    // Only text track groups are searched, and the first selected format found
                    // supplies the cc value; the loop stops at the first match.
                    if (trackGroupState.getType() == C.TRACK_TYPE_TEXT) {
                        for (i = 0; i < trackGroupState.length; i++) {
                            if (trackGroupState.isTrackSelected(i)) {
                                cf = trackGroupState.getTrackFormat(i);
                                break;
                            }
                        }
                    }
                    // A track with no language leaves cc null, and JSONObject.put with a null
                    // value removes the cc key from the output.
                    if (cf != null) {
                        cc = cf.language;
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
        // The keys from vo through isVideoInFocus are fixed values; only the other keys vary with
        // player state.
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

    public final void h() {
    }

    public final void h0() {
    }

    /**
     * Tags the session with the metrics listener's log session id, records stop, then stores the
     * snapshot with setTech. Any exception is caught, including one from buildPlaybackData, so a
     * failed snapshot skips setTech but leaves stop recorded.
     */
    public final void sendFinalReport() {
        try {
            if (session != null) {
                if (sessionProvider != null)
                    SessionEvents.setSessionKey(session, sessionProvider.getLogSessionId().getStringId());
                if (session != null)
                    session.recordEvent("stop", null);
                session.setTech(buildPlaybackData());
            }
        } catch (Exception e) {
            Log.getStackTraceString(e);
        }
    }

    /**
     * Returning false leaves plain messages to the Handler's own handleMessage.
     */
    @Override
    public final boolean handleMessage(Message msg) {
        return false;
    }

    public final void i(int value) {
    }

    @Override
    public final void onLoadError(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException iOException, boolean wasCanceled) {
    }

    @Override
    public final void onAudioEnabled(EventTime eventTime, DecoderCounters decoderCounters) {
    }

    public final void j0() {
    }

    /**
     * Records a vsize event with width, height and pixel ratio whenever a session is set.
     */
    @Override
    public final void onVideoSizeChanged(VideoSize videoSize) {
        int w = videoSize.width, h = videoSize.height;
        float pr = videoSize.pixelWidthHeightRatio;
        String.format(Locale.US, "size: %d x %d (pr %f)", w, h, pr);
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
        }

    }

    public final void k0(int value, boolean flag) {
    }

    public final void l(boolean playWhenReady) {
    }

    @Override
    public final void onDrmKeysRestored(EventTime eventTime) {
        if (session == null)
            return;
        SessionEvents.logEvent(session, "Key Restored");
    }

    @Override
    public final void onCues(CueGroup cueGroup) {
    }

    @Override
    public final void onTracksChanged(Tracks tracks) {
    }

    @Override
    public final void onPlaylistMetadataChanged(MediaMetadata mediaMetadata) {
    }

    public final void n0(float playbackSpeed) {
    }

    public final void o() {
    }

    public final void o0() {
    }

    @Override
    public final void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
    }

    public final void p() {
    }

    public final void p0() {
    }

    public final void q() {
    }

    public final void q0() {
    }

    public final void r() {
    }

    /**
     * Mirrors the video decoder callback, recording an acdc event with the audio codec under cdc.
     */
    @Override
    public final void onAudioDecoderInitialized(EventTime eventTime, String audioCodec, long initializedTimestampMs, long initializationDurationMs) {
        if (session == null)
            return;
        try {
            JSONObject rootObj = new JSONObject();
            rootObj.put("cdc", audioCodec);
            session.recordEvent("acdc", rootObj.toString());
        } catch (Exception e) {
            Log.getStackTraceString(e);
        }
    }

    public final void s(int value, boolean flag) {
    }

    /**
     * playbackState is written only at the end, so the buffering checks below compare against the
     * previous state.
     */
    @Override
    public final void onPlaybackStateChanged(int state) {
        // A return to idle resets tracking, except on the first report, while playbackState is
        // still -1.
        if (state == Player.STATE_IDLE && playbackState != -1)
            this.startedPlaying = this.isReady = false;
        else if (state == Player.STATE_ENDED && session != null)
            session.recordEvent("videoEnded", null);
        else if (state == Player.STATE_READY) {
            this.isReady = true;
            if (!this.startedPlaying) {
                // startedPlaying stays false while the duration is C.TIME_UNSET, so the set-up
                // below repeats on every ready state until a duration is known.
                this.startedPlaying = player.getDuration() != C.TIME_UNSET;
                long duration = player.getDuration();
                // One slot per second is allocated only when 0 < duration < 3 hours. Example:
                // 90000 ms gives 90 slots, while a four-hour item gives 0.
                this.playedSeconds = new int[duration > 0 && duration < 3 * 60 * 60 * 1000 ? (int) TimeUnit.MILLISECONDS.toSeconds(duration) : 0];
                Arrays.fill(this.playedSeconds, 0);
                lastRecordedTime = 0;
                Handler handler = this.handler;
                // Each task is removed before it is posted, so a repeated set-up never queues it
                // twice. The position and state tasks run at once, buffer polling after 5 s, and
                // the session timeout after 5 minutes.
                handler.removeCallbacks(positionTask);
                handler.post(positionTask);
                handler.removeCallbacks(stateTask);
                handler.post(stateTask);
                handler.removeCallbacks(bufferPollTask);
                handler.postDelayed(bufferPollTask, 5000);
                handler.removeCallbacks(sessionTimeoutTask);
                handler.postDelayed(sessionTimeoutTask, 5 * 60 * 1000);
            }
        }
        // Entering buffering from any other state, including the initial -1, records bufferStart;
        // leaving buffering records bufferStop.
        if (playbackState != Player.STATE_BUFFERING && state == Player.STATE_BUFFERING) {
            if (session != null)
                session.recordEvent("bufferStart", null);
        }
        if (playbackState == Player.STATE_BUFFERING && state != Player.STATE_BUFFERING) {
            if (session != null)
                session.recordEvent("bufferStop", null);
        }
        this.playbackState = state;
    }

    public final void t(int value) {
    }

    public final void t0(long value) {
    }

    public final void u() {
    }

    @Override
    public final void onDrmSessionManagerError(EventTime eventTime, Exception exception) {
        if (session == null)
            return;
        SessionEvents.logEvent(session, "Session Manager Error");
    }

    public final void v(long value) {
    }

    @Override
    public final void onMetadata(Metadata metadata) {
    }

    public final void w() {
    }

    public final void w0() {
    }

    public final void x(boolean isPlaying) {
    }

    @Override
    public final void onMediaMetadataChanged(EventTime eventTime, MediaMetadata mediaMetadata) {
    }

    public final void y(int value) {
    }

    @Override
    public final void onDrmKeysRemoved(EventTime eventTime) {
        if (session == null)
            return;
        SessionEvents.logEvent(session, "Keys Removed");
    }

    public final void z() {
    }

    public final void z0() {
    }
}
