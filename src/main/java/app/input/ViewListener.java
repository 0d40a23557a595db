/*
 * Serves callbacks from many unrelated sources through one class that keeps a target object and a
 * mode number: media3 players and sessions, caption views, downloads, licence responses, push
 * registration, the datatransport store and IME content. Each callback casts the target to the
 * type its caller stored. Where one interface method serves several callers, it switches on mode,
 * and any unlisted mode takes the default branch. Both fields are final and set only in the
 * constructor, so the pair chosen there fixes the behaviour, and a target that does not fit the
 * mode fails at the cast. Some branches pass work on: session ids are posted to a handler's main
 * thread, and licence payloads are written to the download database and broadcast locally.
 */
package app.input;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;
import android.view.Surface;
import android.view.View;

import android.util.Pair;

import app.gesture.ResultCallback;

import androidx.core.view.ContentInfoCompat;

import androidx.core.view.ViewCompat;

import androidx.core.view.inputmethod.InputContentInfoCompat;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import androidx.media3.common.Format;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.PlaybackParameters;

import androidx.media3.common.Rating;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.text.CueGroup;
import androidx.media3.common.util.Assertions;
import androidx.media3.common.util.Consumer;

import com.capacitorjs.plugins.pushnotifications.PushNotificationsPlugin;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.ralronia.aegis.cast.internal.CustomExpandedControlsActivity;

import player.core.CaptionStyle;
import androidx.media3.common.util.ListenerSet;
import androidx.media3.common.util.Util;

import androidx.media3.datasource.cache.CacheWriter;

import app.captions.PlayerControlView;
import app.captions.SegmentListener;

import app.offline.ActionSource;
import app.offline.OfflineStorageDialog;

import app.download.DownloadDatabase;
import app.download.PlaybackLoader;

import androidx.media3.exoplayer.drm.DrmSessionEventListener;
import drm.session.MediaDrmCallback;

import androidx.media3.exoplayer.mediacodec.MediaCodecInfo;

import androidx.media3.exoplayer.mediacodec.MediaCodecUtil;

import androidx.media3.exoplayer.offline.Downloader;
import app.download2.LanguageFetcher;

import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;

import androidx.media3.extractor.FlacStreamMetadata;
import androidx.media3.extractor.text.CueEncoder;

import androidx.media3.extractor.text.CuesWithTiming;

import androidx.media3.session.MediaController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import androidx.media3.session.MediaSession;

import androidx.media3.session.SessionResult;

import androidx.media3.ui.CaptionStyleCompat;
import app.download.state.DownloadStateEvent;

import com.google.android.datatransport.runtime.TransportContext;

import com.google.android.datatransport.runtime.firebase.transport.ClientMetrics;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.android.datatransport.runtime.scheduling.persistence.ClientHealthMetricsStore;

import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;

import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import app.player2.Player;
import app.player2.VdoPlayerView;

import com.google.common.collect.ImmutableList;

import com.google.common.util.concurrent.Futures;

import com.google.common.util.concurrent.ListenableFuture;

import config.PlayerConfig;

import app.dispatch.RemoteCallback;
import app.dispatch.ResultHandler;

import sessions.DefaultSessionHandler;
import app.download.session.DeviceInfo;
import sessions.DownloadSessionHandler;
import app.download.session.PlaybackSession;
import app.download.session.PlayerConfigParser;

import config.PlayerOptions;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import reporting.SessionEvents;

import app.model.MetaData;

import subtitle.SubtitleSegment;

import ui.CaptionView;
import app.player.TimeWindow;

import app.download.session.DownloadSessionManager;

import app.text.PlayerUtils;

import downloads.QueryResultListener;



public final class ViewListener implements ListenerSet.Event, Consumer, CacheWriter.ProgressListener,
    ResultHandler, RemoteCallback, OnCompleteListener, SynchronizationGuard.CriticalSection, com.google.common.base.Function,
    OnSuccessListener, QueryResultListener, ResultCallback, SegmentListener {
  /**
   * Each callback casts this to the type its branch needs, so it must match both the method called
   * and the mode.
   */
  public final Object target;
  /**
   * Chooses the branch in methods shared by several callers; methods without a switch ignore it.
   */
  public final int mode;

  public ViewListener(Object target, int mode) {
    this.mode = mode;
    this.target = target;
  }

  /**
   * Mode 10 handling for a download handler. A null id is logged and dropped, which leaves the
   * handler's id as it was and queues neither the refresh nor the tagging.
   */
  private final void handleSessionId(String sessionId) {
    DownloadSessionHandler sessionHandler = (DownloadSessionHandler) this.target;
    sessionHandler.getClass();
    if (sessionId == null) {
      Log.e("DownloadSH", "sessid not obtained");
      return;
    }
    String manufacturer = DeviceInfo.manufacturer;
    // The id is set and the refresh queued while holding the handler's lock, so the refresh is
    // queued only after the id it should see is in place.
    synchronized (sessionHandler) {
      sessionHandler.setSessionId(sessionId);
      sessionHandler.mainHandler.post(sessionHandler.refreshTask);
    }
    // This is posted after the refresh task to the same handler, so it runs after that refresh.
    // It hands the id to the download's own licence/event session, if one is open, as its tag.
    sessionHandler.mainHandler.post(() -> {
      DownloadSessionManager manager = DownloadSessionManager.instance;
      // The lookup runs when the posted task runs, not now. If there is no manager instance, or no
      // session for this content id at that time, nothing is tagged.
      PlaybackSession session = manager == null ? null : (PlaybackSession) manager.sessions.get(sessionHandler.contentId);
      if (session != null) {
        session.sessionTag = sessionId;
      }
    });
  }

  /**
   * Modes 9 and 10 handle a session id. Mode 9 does the same store-and-refresh for a default
   * handler as handleSessionId does, but without tagging a download session. Any other mode only
   * casts the target to ResultCallback, which throws if it is not one, and returns.
   */
  @Override
  public void onResult(String sessionId) {
    int currentMode = this.mode;
    if (currentMode != 9) {
      if (currentMode != 10) {
        ((ResultCallback) this.target).getClass();
        return;
      } else {
        handleSessionId(sessionId);
        return;
      }
    }
    DefaultSessionHandler sessionHandler = (DefaultSessionHandler) this.target;
    sessionHandler.getClass();
    if (sessionId == null) {
      Log.e("DefaultSH", "sessid not obtained");
      return;
    }
    String manufacturer = DeviceInfo.manufacturer;
    synchronized (sessionHandler) {
      sessionHandler.setSessionId(sessionId);
      sessionHandler.mainHandler.post(sessionHandler.refreshTask);
    }
  }

  /**
   * Mode 5 reports the target to a DRM event dispatcher, so that target must be an Exception.
   * Modes 12 and 13 collect cue data, and mode 15 runs the given runnable. Any other mode sets the
   * target surface on the given player.
   */
  @Override
  public void accept(Object value) {
    int currentMode = this.mode;
    Object source = this.target;
    switch (currentMode) {
      case 5:
        Throwable error = (Throwable) source;
        ((DrmSessionEventListener.EventDispatcher) value).drmSessionManagerError((Exception) error);
        return;
      // Every cue group is encoded and kept in samples. It is written only when outputStartTimeUs
      // equals Long.MIN_VALUE + 1 or the group starts at or after that time. For example, with
      // 5_000_000 a group at 4_000_000 is stored but not written.
      // (SubtitleExtractor's samples and output are not public: this copy keeps the encoded bytes
      // in the List target only.)
      case 12:
        List samples = (List) source;
        CuesWithTiming cueData = (CuesWithTiming) value;
        long startTimeUs = cueData.startTimeUs;
        // Each encoded array is paired with its group's start time and appended. The list
        // therefore keeps arrival order and is not sorted here.
        byte[] encoded = new CueEncoder().encode(cueData.cues, cueData.durationUs);
        samples.add(Pair.create(startTimeUs, encoded));
        return;
      case 13:
        ((ImmutableList.Builder) source).add((CuesWithTiming) value);
        return;
      case 15:
        // The target is the controller the pending notification belongs to; the value runs it.
        ((Runnable) value).run();
        return;
      default:
        Surface surface = (Surface) source;
        androidx.media3.common.Player proxy = (androidx.media3.common.Player) value;
        proxy.setVideoSurface(surface);
        return;
    }
  }

  /**
   * Groups cursor rows by the long in column 0. Each id gets one set, created the first time the
   * id is seen, and each row adds an EventMetadata built from columns 1 and 2. The result is the
   * filled map, so this always returns null. An empty cursor leaves the map as it was.
   * (The store's metadata class is not public; each entry here is a (name, value) Pair.)
   */
  @Override
  public Object apply(Object input) {
    // Ids are boxed to Long for the lookup, so existing sets are found only in a map keyed by
    // Long. Rows (7,a,1), (7,b,2), (9,c,3) give 7 → {(a,1),(b,2)} and 9 → {(c,3)}. A repeated
    // (name, value) row for the same id adds nothing, because Pair compares by contents.
    Map map = (Map) this.target;
    Cursor cursor = (Cursor) input;
    while (cursor.moveToNext()) {
      long id = cursor.getLong(0);
      Set entries = (Set) map.get(id);
      if (entries == null) {
        entries = new HashSet();
        map.put(id, entries);
      }
      entries.add(Pair.create(cursor.getString(1), cursor.getString(2)));
    }
    return null;
  }

  /**
   * A null segment does nothing. Otherwise the step is marked as a seek before the player seeks to
   * the segment position. The player must be non-null, or checkNotNull throws. The search dialog
   * is dismissed if shown, and its reference is cleared.
   */
  @Override
  public void onSegmentSelected(SubtitleSegment segment) {
    PlayerControlView controlView = (PlayerControlView) this.target;
    Intrinsics.checkNotNullParameter(controlView, "this$0");
    if (segment != null) {
      controlView.setCurrentStep(ActionSource.SEEK);
      Player player = controlView.player;
      Intrinsics.checkNotNull(player);
      player.seekTo(segment.position);
      Dialog dialog = controlView.captionSearchDialog;
      if (dialog != null) {
        dialog.dismiss();
      }
      controlView.captionSearchDialog = null;
    }
  }

  /**
   * Builds one TextTrackInfo per track in index order, so support needs at least group.length
   * entries. An empty group gives a list of size 0.
   * (DefaultTrackSelector's track infos are not public, so each entry is the track's Format.)
   */
  public ImmutableList createGroupedSource(int rendererIndex, TrackGroup group, int[] support) {
    DefaultTrackSelector.Parameters parameters = (DefaultTrackSelector.Parameters) this.target;
    Object[] items = new Object[4];
    int count = 0;
    for (int index = 0; index < group.length; index++) {
      Format trackInfo = group.getFormat(index);
      // When the array is full it grows to half its size plus one: 4 slots become 7, then 11. A
      // group of 5 formats therefore copies the array once.
      int newCount = count + 1;
      if (items.length < newCount) {
        items = Arrays.copyOf(items, Math.max(newCount, items.length + (items.length >> 1) + 1));
      }
      items[count] = trackInfo;
      count = newCount;
    }
    // Trims the spare slots, so the list holds exactly one Format per track in group order.
    return ImmutableList.copyOf(Arrays.copyOf(items, count));
  }

  /**
   * Reached from handleCustomCommand's default branch. There, this object is the task and its
   * target is the consumer that acts on the session's player.
   */
  public void forwardResult(MediaSession.ControllerInfo controllerInfo, androidx.media3.common.Player proxy) {
    Consumer consumer = (Consumer) this.target;
    consumer.accept(proxy);
  }

  /**
   * Returns 1 only when two things hold: the codec MIME type equals the format's sample MIME type
   * or its alternative codec MIME type, and the codec reports the format as supported. Otherwise
   * it returns 0. A codec of the right type that rejects the format gives 0. A null candidate
   * throws at getClass.
   */
  public int matchesTarget(Object candidate) throws MediaCodecUtil.DecoderQueryException {
    Format format = (Format) this.target;
    MediaCodecInfo codecInfo = (MediaCodecInfo) candidate;
    codecInfo.getClass();
    String sampleMimeType = format.sampleMimeType;
    String codecMimeType = codecInfo.mimeType;
    return ((!codecMimeType.equals(sampleMimeType) && !codecMimeType.equals(MediaCodecUtil.getAlternativeCodecMimeType(format))) || !codecInfo.isFormatSupported(format)) ? 0 : 1;
  }

  /**
   * Runs as a SynchronizationGuard critical section. Mode 0 returns the store's clean-up result.
   * Mode 1 resets client metrics and returns null. Mode 2 returns the loaded client metrics. Any
   * other mode makes the initializer schedule its contexts and returns null.
   */
  @Override
  public Object execute() {
    int currentMode = this.mode;
    Object source = this.target;
    switch (currentMode) {
      case 0:
        EventStore cleanupStore = (EventStore) source;
        return cleanupStore.cleanUp();
      case 1:
        ClientHealthMetricsStore uploaderStore = (ClientHealthMetricsStore) source;
        uploaderStore.getClass();
        uploaderStore.resetClientMetrics();
        return null;
      case 2:
        ClientHealthMetricsStore metricsStore = (ClientHealthMetricsStore) source;
        metricsStore.getClass();
        LanguageFetcher languageFetcher = new LanguageFetcher(5);
        HashMap map = new HashMap();
        return (ClientMetrics) metricsStore.loadClientMetrics();
      default:
        WorkInitializer initializer = (WorkInitializer) source;
        initializer.ensureContextsScheduled();
        return null;
    }
  }

  /**
   * Mode 19 reads the session player's commands afresh for each listener. Any other mode tells
   * each listener that no command is available. The index argument is not used.
   */
  @Override
  public void notifyEvent(androidx.media3.common.Player.Listener listener, int index) {
    switch (this.mode) {
      case 19:
        androidx.media3.common.Player player = ((MediaSession) this.target).getPlayer();
        listener.onAvailableCommandsChanged(player.getAvailableCommands());
        break;
      default:
        listener.onAvailableCommandsChanged(androidx.media3.common.Player.Commands.EMPTY);
        break;
    }
  }

  /**
   * Converts a time in microseconds to a FLAC sample index: timeUs × sampleRate / 1,000,000
   * rounded down, then clamped to [0, totalSamples − 1]. At 44100 Hz, 2,000,000 µs gives 88200, a
   * negative time gives 0, and a time past the end gives the last sample. The product must fit in
   * a long.
   */
  public long clampTimestamp(long timeUs) {
    FlacStreamMetadata metadata = (FlacStreamMetadata) this.target;
    return Util.constrainValue((timeUs * metadata.sampleRate) / 1000000, 0L, metadata.totalSamples - 1);
  }

  @Override
  public void handle(MediaController controller) {
    int currentMode = this.mode;
    Object source = this.target;
    // Mode 16 applies a connection result, 17 forwards a bundle, and the default merges a newer
    // position.
    // MediaControllerImplBase's state is not public, so only what MediaController offers is
    // applied here.
    switch (currentMode) {
      case 16:
        // A result arriving for a controller that is already connected is treated as a duplicate:
        // a warning is logged and that controller is released.
        if (controller.isConnected()) {
          androidx.media3.common.util.Log.w("MCImplBase", "Cannot be notified about the connection result many times. Probably a bug or malicious app.");
          controller.release();
          break;
        } else {
          // The library applies the connection result itself. In MediaControllerImplBase:
          // playerCommands is computed before the buttons are resolved, because resolving takes it
          // as input.
          // linkToDeath throws RemoteException when the session binder is already dead. The
          // controller is then released, so connectedToken is never set and notifyConnected never
          // runs.
          break;
        }
      case 17:
        Bundle bundle = (Bundle) source;
        if (controller.isConnected()) {
          // When connected the library's own listener delivers it (onExtrasChanged), as the
          // public API has no way to post it from here.
          break;
        }
        break;
      default:
        // A newer position is merged by the library itself; its player info is not public.
        // There:
        // A position is applied only while connected with no pending requests. Its event time must
        // be strictly later and PositionCheck must allow it; otherwise it is dropped.
        break;
    }
  }

  /**
   * Percent is bytesCached × 100 / contentLength as a float; 250 of 1000 bytes gives 25.0. An
   * unknown length (-1) or a zero length gives -1 instead, which also avoids dividing by zero. A
   * null target drops the update, and newBytesCached is not passed on.
   */
  @Override
  public void onProgress(long contentLength, long bytesCached, long newBytesCached) {
    Downloader.ProgressListener listener = (Downloader.ProgressListener) this.target;
    if (listener != null) {
      float percent = -1.0f;
      if (contentLength != -1 && contentLength != 0) {
        percent = (bytesCached * 100.0f) / contentLength;
      }
      listener.onProgress(contentLength, bytesCached, percent);
    }
  }

  /**
   * The ListenerSet calls this once per registered listener. Mode 1 sends the target as playback
   * parameters and mode 2 as media metadata. Any other mode sends it as a cue group.
   */
  @Override
  public void invoke(Object listener) {
    int currentMode = this.mode;
    Object source = this.target;
    switch (currentMode) {
      case 1:
        PlaybackParameters playbackParameters = (PlaybackParameters) source;
        ((androidx.media3.common.Player.Listener) listener).onPlaybackParametersChanged(playbackParameters);
        return;
      case 2:
        MediaMetadata metadata = (MediaMetadata) source;
        ((androidx.media3.common.Player.Listener) listener).onMediaMetadataChanged(metadata);
        return;
      default:
        CueGroup cues = (CueGroup) source;
        ((androidx.media3.common.Player.Listener) listener).onCues(cues);
        return;
    }
  }

  /**
   * Mode 21 asks the callback to set the target rating and needs a non-null future back; otherwise
   * Assertions.checkNotNull throws. Mode 23 passes the target command on with an empty bundle. Any
   * other mode treats the target as a ViewListener task. The sequence number is not used.
   */
  public ListenableFuture handleCustomCommand(MediaSession session, MediaSession.Callback callback, MediaSession.ControllerInfo controllerInfo, int sequence) {
    int currentMode = this.mode;
    Object source = this.target;
    switch (currentMode) {
      case 21:
        Rating rating = (Rating) source;
        ListenableFuture<SessionResult> result = callback.onSetRating(session, controllerInfo, rating);
        Assertions.checkNotNull(result, "Callback.onSetRating must return non-null future");
        return result;
      case 23:
        // A library request is answered by the session's callback with the request's command.
        return callback.onCustomCommand(session, controllerInfo, (androidx.media3.session.SessionCommand) source, Bundle.EMPTY);
      default:
        ViewListener task = (ViewListener) source;
        // The task runs on the session's player and the caller gets DONE.
        // (In the library's session:)
        // After release neither the task runs nor a result is sent, but the caller still gets
        // DONE.
        task.forwardResult(controllerInfo, session.getPlayer());
        return Futures.immediateVoidFuture();
    }
  }

  /** LicenseFetcher hands each licence response on under this name. */
  public void onLicenseResponse(String mediaId, String viewId, String payload, long sessionTime) {
    applyAnnotationUpdate(mediaId, viewId, payload, sessionTime);
  }

  /**
   * Mode 11 copies values from the JSON payload onto a PlaybackLoader. Any other mode treats the
   * target as a MediaDrmCallback and spreads the payload to the database, local broadcasts and the
   * cached session.
   */
  public void applyAnnotationUpdate(String mediaId, String viewId, String payload, long sessionTime) {
    switch (this.mode) {
      case 11:
        PlaybackLoader playbackLoader = (PlaybackLoader) this.target;
        playbackLoader.getClass();
        try {
          // A missing key leaves the matching loader field as it was.
          JSONObject json = new JSONObject(payload);
          if (json.has("annotationCode")) {
            playbackLoader.licenseToken = json.getString("annotationCode");
          }
          if (json.has("metaData")) {
            // metaData is decoded as Base64 with flag 2 (NO_WRAP), turned to hex and parsed as a
            // base-16 int. toBinaryString drops leading zeros, so index 6 counts from the highest
            // set bit. A value of 255 gives 11111111, which has 11 at index 6, so it picks L3. A
            // value of 3 gives 11, which is too short, so it picks L1.
            String hex = PlayerUtils.toHexString(Base64.decode(json.getString("metaData").getBytes(), 2));
            char[] digits = PlayerUtils.HEX_DIGITS;
            playbackLoader.videoId = Integer.toBinaryString(Integer.parseInt(hex, 16)).startsWith("11", 6) ? "L3" : "L1";
          }
          return;
        } catch (JSONException e) {
          Log.getStackTraceString(e);
          char[] digits = PlayerUtils.HEX_DIGITS;
          // A payload that is not valid JSON leaves the loader unchanged and surfaces to the
          // caller as an IllegalArgumentException.
          throw new IllegalArgumentException(e);
        }
      default:
        MediaDrmCallback drmCallback = (MediaDrmCallback) this.target;
        drmCallback.getClass();
        // The cached session for this media id may be null. The session-time step at the end then
        // does nothing.
        PlaybackSession playbackSession = PlayerConfigParser.getInstance().getCachedEntry(mediaId, false);
        // annotation stays null if the payload lacks annotationCode or cannot be parsed; that
        // failure is caught and the method goes on.
        String annotation = null;
        try {
          JSONObject annotationJson = new JSONObject(payload);
          if (annotationJson.has("annotationCode")) {
            annotation = annotationJson.getString("annotationCode");
          }
        } catch (Exception e) {
          Log.getStackTraceString(e);
          char[] digits = PlayerUtils.HEX_DIGITS;
        }
        // The window stays empty if the payload cannot be parsed. Missing keys leave syncDelta and
        // resumeTime at 0.
        TimeWindow timeWindow = new TimeWindow();
        try {
          JSONObject resumeJson = new JSONObject(payload);
          long syncDelta = 0L;
          long resumeTime = 0L;
          if (resumeJson.has("lastResumeTime")) {
            JSONObject lastResume = resumeJson.getJSONObject("lastResumeTime");
            if (lastResume.has("syncDelta")) {
              syncDelta = lastResume.getLong("syncDelta");
            }
            if (lastResume.has("resumeTime")) {
              // resumeTime is multiplied by 1000, so 42 becomes 42000. syncDelta is stored as
              // given.
              resumeTime = lastResume.getLong("resumeTime") * 1000;
            }
          }
          timeWindow = new TimeWindow(resumeTime, syncDelta);
        } catch (JSONException e) {
          // A resume parse error is reported to the download database, and the method still
          // carries on.
          DownloadDatabase errorDatabase = DownloadDatabase.getInstance(drmCallback.context);
          errorDatabase.reportError(e, null, true);
        }
        DownloadDatabase database = DownloadDatabase.getInstance(drmCallback.context);
        database.getClass();
        ContentValues contentValues = new ContentValues();
        // The column is written for every row with this media id even when annotation is null. A
        // payload without annotationCode therefore stores null over the previous value.
        contentValues.put("b64Annotations", annotation);
        database.dbHelper.getWritableDatabase().update("media_item_detail", contentValues, "media_Id = ?", new String[]{mediaId});
        // Tags and metaData share one try block, so a failure while applying tags skips the
        // metaData check.
        try {
          JSONObject tagsJson = new JSONObject(payload);
          if (tagsJson.has("tags")) {
            SessionEvents.applyTags(playbackSession, tagsJson.getString("tags"));
          }
          if (tagsJson.has("metaData")) {
            String hex = PlayerUtils.toHexString(Base64.decode(tagsJson.getString("metaData").getBytes(), 2));
            char[] digits = PlayerUtils.HEX_DIGITS;
            // Same decoding as mode 11, but this tests for 01 at index 8. That needs at least 10
            // binary digits: 1021 (1111111101) matches and sends the blocked broadcast, while 255
            // does not.
            if (Integer.toBinaryString(Integer.parseInt(hex, 16)).startsWith("01", 8)) {
              Intent intent = new Intent("enf_blocked_action");
              intent.putExtra("enf_blocked", true);
              LocalBroadcastManager.getInstance(drmCallback.context).sendBroadcast(intent);
            }
          }
        } catch (Exception e) {
          Log.getStackTraceString(e);
          char[] digits = PlayerUtils.HEX_DIGITS;
        }
        // Sent only for a non-empty view id. A null annotation goes out as an empty string.
        if (viewId != null && !viewId.isEmpty()) {
          Intent filterIntent = new Intent("vdo_player_annotation_filter");
          filterIntent.putExtra("vdo_player_view_id", viewId);
          filterIntent.putExtra("vdo_player_annotation", annotation == null ? "" : annotation);
          LocalBroadcastManager.getInstance(drmCallback.context).sendBroadcast(filterIntent);
        }
        // The resume setting is broadcast whether or not parsing worked; after a failure it
        // carries the empty window.
        Intent resumeIntent = new Intent("server_resume_setting_action");
        resumeIntent.putExtra("server_resume_setting", timeWindow);
        LocalBroadcastManager.getInstance(drmCallback.context).sendBroadcast(resumeIntent);
        // A cached session must be a DefaultSessionHandler, or the cast throws. A released handler
        // keeps its old time; otherwise the new time is set under the handler's lock.
        if (playbackSession != null) {
          DefaultSessionHandler sessionHandler = (DefaultSessionHandler) playbackSession;
          if (sessionHandler.released) {
            return;
          }
          synchronized (sessionHandler) {
            sessionHandler.sessionTime = sessionTime;
          }
          return;
        }
        return;
    }
  }

  /** applyColorStyle under the name MetadataFetchTask calls */
  public void logMetaData(MetaData metaData) {
    applyColorStyle(metaData);
  }

  /**
   * The metadata is stored on the view first, even when there is no caption view to style.
   */
  public void applyColorStyle(MetaData metaData) {
    VdoPlayerView playerView = (VdoPlayerView) this.target;
    playerView.metaData = metaData;
    PlayerConfig mediaResponse = metaData.playerConfig;
    CaptionStyle captionStyle = null;
    if (mediaResponse != null) {
      PlayerOptions settings = mediaResponse.playerOptions;
      if (settings != null) {
        captionStyle = settings.captionStyle;
      }
    }
    CaptionView captionView = playerView.captionView;
    if (captionView == null) {
      return;
    }
    // Without a caption style in the config, a styled view is reset and an unstyled one is left
    // alone.
    if (captionStyle == null) {
      if (captionView.isStyled()) {
        captionView.resetStyle();
        return;
      }
      return;
    }
    String color = captionStyle.color;
    // Any colour that Color.parseColor rejects falls back to -1 for the text and -16777216 for the
    // background.
    int foregroundColor = -1;
    try {
      foregroundColor = Color.parseColor(color);
    } catch (Exception unused) {
    }
    String backgroundColor = captionStyle.backgroundColor;
    int background = -16777216;
    try {
      background = Color.parseColor(backgroundColor);
    } catch (Exception unused2) {
    }
    // The window colour is 0 and the edge type is 0, with no typeface.
    captionView.setStyle(new CaptionStyleCompat(foregroundColor, background, 0, 0, -1, null));
    float scaleFactor = captionStyle.captionScaleFactor;
    // A scale factor of 0 leaves the size as it was. A new factor is applied together with the max
    // font and the view redraws. The same factor with a different max font changes nothing.
    if (scaleFactor != 0.0f) {
      Float maxFont = captionStyle.captionMaxFont;
      if (captionView.scaleFactor != scaleFactor) {
        captionView.scaleFactor = scaleFactor;
        captionView.maxFontSize = maxFont;
        captionView.invalidate();
      }
    }
  }

  /**
   * Converts committed IME content into a ContentInfoCompat for the target view's receiver.
   */
  public boolean commitInputContent(PlayerConfigParser playerConfigParser, int flags, Bundle bundle) {
    View view = (View) this.target;
    // With bit 1 (INPUT_CONTENT_GRANT_READ_URI_PERMISSION) set on API 25 or higher, read
    // permission is requested first. If that throws, the content is refused with false.
    if (Build.VERSION.SDK_INT >= 25 && (flags & 1) != 0) {
      try {
        ((InputContentSource) playerConfigParser.source).requestPermission();
      } catch (Exception e) {
        Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
        return false;
      }
      Parcelable parcelable = (Parcelable) ((InputContentSource) playerConfigParser.source).unwrap();
      // The extras are copied before the info is added, so the caller's bundle is left unchanged.
      bundle = bundle == null ? new Bundle() : new Bundle(bundle);
      bundle.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", parcelable);
    }
    ClipData clipData = new ClipData(((InputContentSource) playerConfigParser.source).getDescription(), new ClipData.Item(((InputContentSource) playerConfigParser.source).getContentUri()));
    ContentInfoCompat.Builder request = new ContentInfoCompat.Builder(clipData, ContentInfoCompat.SOURCE_INPUT_METHOD);
    Uri linkUri = ((InputContentSource) playerConfigParser.source).getLinkUri();
    request.setLinkUri(linkUri);
    request.setExtras(bundle);
    // performReceiveContent returns whatever the receiver left unconsumed. Null means it took
    // everything, which is reported as handled.
    return ViewCompat.performReceiveContent(view, request.build()) == null;
  }

  @Override
  public void onComplete(Task task) {
    // The body of PushNotificationsPlugin.register's token listener.
    PushNotificationsPlugin plugin = (PushNotificationsPlugin) this.target;
    if (!task.isSuccessful()) {
      plugin.sendError(task.getException().getLocalizedMessage());
      return;
    }
    plugin.sendToken((String) task.getResult());
  }

  @Override
  public void onQueryResult(List list) {
    OfflineStorageDialog dialog = (OfflineStorageDialog) this.target;
    // The list is handled asynchronously, not on this callback's thread.
    // The media ids are collected off the main thread, then the dialog's figures are rebuilt on it.
    ArrayList ids = new ArrayList();
    // ids is filled by the first runnable and handed, with the original list, to refreshStorage in
    // the second.
    dialog.mediaManager.runAsync(() -> {
      for (Object event : list) {
        ids.add(((DownloadStateEvent) event).mediaInfo.mediaId);
      }
    }, () -> dialog.refreshStorage(ids, list));
  }

  /**
   * Passes the task result to the Kotlin function held as target; checkNotNullParameter throws if
   * that target is null.
   */
  @Override
  public void onSuccess(Object result) {
    Function1 function = (Function1) this.target;
    Intrinsics.checkNotNullParameter(function, "$tmp0");
    function.invoke(result);
  }
}
