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

import androidx.emoji2.text.n_2;

import app.gesture.ResultCallback;

import broadcast.LocalBroadcast;

import cache.ProgressListener;

import captions.CaptionColors;

import check.Checks;

import codec.CodecInfo;
import codec.CodecUtil;
import codec.ScoreProvider;

import collect.ArrayBackedList;
import collect.ImmutableLists;
import collect.IndexedIterator;
import collect.SubtitleConsumer;
import collect.ValueOrdering;

import com.capacitorjs.plugins.pushnotifications.PushNotificationsPlugin;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.ralronia.aegis.cast.internal.CustomExpandedControlsActivity;

import player.core.CaptionStyle;
import config.MediaResponse;
import config.PlayerSettings;

import content.ContentRequest;

import app.captions.PlayerControlView;
import app.captions.SegmentListener;

import app.offline.ActionSource;
import app.offline.OfflineStorageDialog;

import app.download.DownloadDatabase;
import app.download.PlaybackLoader;

import drm.session.DefaultDrmFactory;
import drm.session.MediaDrmCallback;

import encode.CueEncoder;

import encoding.PayloadEncoding;

import fetch.IndexedTask;
import app.download2.LanguageFetcher;

import function.SingleArgFunction;

import future.ImmediateResult;
import future.ResultFuture;

import guard.GuardedWork;

import handlers.SessionIdListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import lang.StringUtils;

import license.LicenseUtils;

import media.CommandSet;
import media.MetadataSnapshot;
import media.PlayerApi;
import media.PlayerEventListener;
import media.RatingValue;
import media.TrackFormat;
import media.TrackGroupInfo;

import metadata.MetaData;

import metrics.MetricsSnapshot;

import offline.DownloadProgressListener;
import offline.ProgressiveDownload;

import org.json.JSONException;
import org.json.JSONObject;

import overlay.OverlayListener;

import persistence.CleanupStore;
import persistence.CursorFunction;
import persistence.EventMetadata;
import persistence.EventStore;
import persistence.MetricsStore;
import persistence.StoreFunction;

import playback.PlaybackState;

import app.player2.Player;
import app.player2.VdoPlayerView;

import scheduling.EventUploader;
import scheduling.WorkInitializer;
import scheduling.WorkScheduler;

import seek.StreamMetadata;
import seek.TimestampConverter;

import segments.Segment;

import selection.SelectionParameters;
import selection.TextTrackInfo;
import selection.TrackInfoFactory;
import selection.TrackSelectorBase;

import session.ButtonResolver;
import session.ConnectionState;
import session.ControllerImpl;
import session.ControllerInfo;
import session.ControllerStub;
import session.ControllerTask;
import session.LibraryRequest;
import session.LibrarySessionImpl;
import session.MediaSessionRef;
import session.PendingNotification;
import session.PlayerProxy;
import session.PositionCheck;
import app.dispatch.RemoteCallback;
import session.ResultDispatch;
import app.dispatch.ResultHandler;
import session.SessionController;
import session.SessionImpl;
import session.SessionListener;
import session.SessionPosition;
import session.SessionResultFactory;
import session.SessionStub;
import session.SessionTask;
import session.SessionTokenInfo;
import session.StoreCleanup;
import session.StoreQuery;

import sessions.DefaultSessionHandler;
import app.download.session.DeviceInfo;
import sessions.DownloadSessionHandler;
import app.download.session.PlaybackSession;
import app.download.session.PlayerConfigParser;
import sessions.QueryCallback;

import sizing.CapacityMath;

import subtitle.CueGroupData;
import subtitle.EncodedSample;
import subtitle.LicenseException;

import tasks.DispatchRunnable;
import tasks.QueryFunction;

import text.CueList;

import time.TimeSource;

import transport.TransportTarget;

import ui.CaptionView;
import app.player.TimeWindow;
import ui.ViewCallback;

import util.ListenerEvent;
import util.LogUtil;
import util.Util;
import util.ValueConsumer;

import app.text.PlayerUtils;

import view.ContentBuilder;
import view.ViewContentHelper;

/**
 * Each callback this class implements chooses its behaviour from mode. target holds the object
 * that behaviour works on and is cast to the type that mode expects. If a target does not match
 * its mode, a ClassCastException is thrown when the callback fires, not at construction.
 */
public final class ViewListener implements ListenerEvent, ValueConsumer, ScoreProvider, ProgressListener,
    TrackInfoFactory, TimestampConverter, ResultHandler, RemoteCallback, SessionTask, ControllerTask,
    OnCompleteListener, GuardedWork, CursorFunction, OnSuccessListener, QueryCallback, ViewCallback,
    OverlayListener, ResultCallback, SegmentListener {
  public final Object target;
  public final int mode;

  public ViewListener(Object target, int mode) {
    this.mode = mode;
    this.target = target;
  }

  /**
   * A null id is logged and dropped, so nothing is posted to the main handler.
   */
  private final void handleSessionId(String sessionId) {
    DownloadSessionHandler sessionHandler = (DownloadSessionHandler) this.target;
    sessionHandler.getClass();
    if (sessionId == null) {
      Log.e("DownloadSH", "sessid not obtained");
      return;
    }
    String manufacturer = DeviceInfo.manufacturer;
    // The id is stored and the refresh is posted under the handler's own lock, so other code
    // synchronized on the handler sees both together.
    synchronized (sessionHandler) {
      sessionHandler.setSessionId(sessionId);
      sessionHandler.mainHandler.post(sessionHandler.refreshTask);
    }
    // This is posted after the refresh task to the same handler, so it runs after that refresh.
    sessionHandler.mainHandler.post(new n_2(sessionHandler, sessionHandler.contentId, sessionId, 27));
  }

  /**
   * Mode 10 goes to the download handler and mode 9 to the default handler. Any other mode only
   * null-checks the target and ignores the id.
   */
  @Override
  public void onResult(String sessionId) {
    int currentMode = this.mode;
    if (currentMode != 9) {
      if (currentMode != 10) {
        ((SessionIdListener) this.target).getClass();
        return;
      } else {
        handleSessionId(sessionId);
        return;
      }
    }
    // This matches the download path but posts no second task.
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
   * Mode decides which of target and value is the receiver. By default the target is a Surface
   * handed to the PlayerProxy value.
   */
  @Override
  public void accept(Object value) {
    int currentMode = this.mode;
    Object source = this.target;
    switch (currentMode) {
      case 5:
        Throwable error = (Throwable) source;
        ((DefaultDrmFactory) value).onError((Exception) error);
        return;
      // Every cue group is encoded and kept in samples. It is written only when outputStartTimeUs
      // equals Long.MIN_VALUE + 1 or the group starts at or after that time. For example, with
      // 5_000_000 a group at 4_000_000 is stored but not written.
      case 12:
        LicenseException licenseException = (LicenseException) source;
        CueGroupData cueData = (CueGroupData) value;
        licenseException.getClass();
        long startTimeUs = cueData.startTimeUs;
        licenseException.encoder.getClass();
        byte[] encoded = CueEncoder.encode(cueData.durationUs, cueData.cues);
        EncodedSample sample = new EncodedSample(startTimeUs, encoded);
        licenseException.samples.add(sample);
        long outputStartTimeUs = licenseException.outputStartTimeUs;
        if (outputStartTimeUs == -9223372036854775807L || cueData.startTimeUs >= outputStartTimeUs) {
          licenseException.write(sample);
        }
        return;
      case 13:
        ((SubtitleConsumer) source).consume((CueGroupData) value);
        return;
      case 15:
        SessionController controller = (SessionController) source;
        PendingNotification notification = (PendingNotification) value;
        controller.getClass();
        notification.dispatch();
        return;
      default:
        Surface surface = (Surface) source;
        PlayerProxy proxy = (PlayerProxy) value;
        int interfaceVersion = SessionStub.INTERFACE_VERSION;
        proxy.setVideoSurface(surface);
        return;
    }
  }

  /**
   * Groups cursor rows by the long in column 0. Each id gets one set, created the first time the
   * id is seen, and each row adds an EventMetadata built from columns 1 and 2. The result is the
   * filled map, so this always returns null. An empty cursor leaves the map as it was.
   */
  @Override
  public Object apply(Object input) {
    Map map = (Map) this.target;
    Cursor cursor = (Cursor) input;
    PayloadEncoding encoding = EventStore.ENCODING;
    while (cursor.moveToNext()) {
      long id = cursor.getLong(0);
      Set entries = (Set) map.get(id);
      if (entries == null) {
        entries = new HashSet();
        map.put(id, entries);
      }
      entries.add(new EventMetadata(cursor.getString(1), cursor.getString(2)));
    }
    return null;
  }

  @Override
  public void onSegmentSelected(Segment segment) {
    PlayerControlView controlView = (PlayerControlView) this.target;
    ArrayList playbackSpeeds = PlayerControlView.playbackSpeeds;
    StringUtils.checkParameter(controlView, "this$0");
    // A null segment does nothing. Otherwise the player seeks, and checkNotNull throws if no
    // player is attached.
    if (segment != null) {
      controlView.setCurrentStep(ActionSource.SEEK);
      Player player = controlView.player;
      StringUtils.checkNotNull(player);
      player.seekTo(segment.position);
      Dialog dialog = controlView.captionSearchDialog;
      if (dialog != null) {
        dialog.dismiss();
      }
      // The field is cleared even when no dialog was showing, so the dismissed dialog cannot be
      // reached through it again.
      controlView.captionSearchDialog = null;
    }
  }

  /**
   * Builds one TextTrackInfo per track in index order, so support needs at least group.length
   * entries. An empty group gives a list of size 0.
   */
  @Override
  public ArrayBackedList createGroupedSource(int rendererIndex, TrackGroupInfo group, int[] support) {
    SelectionParameters parameters = (SelectionParameters) this.target;
    ValueOrdering ordering = TrackSelectorBase.ORDERING;
    IndexedIterator emptyIterator = ImmutableLists.EMPTY_ITERATOR;
    StringUtils.checkNonNegative(4, "initialCapacity");
    Object[] items = new Object[4];
    int count = 0;
    for (int index = 0; index < group.length; index++) {
      TextTrackInfo trackInfo = new TextTrackInfo(rendererIndex, group, index, parameters, support[index]);
      // Capacity starts at 4 and grows through CapacityMath.expand only when full, so adding the
      // fifth track is the first copy.
      int newCount = count + 1;
      if (items.length < newCount) {
        items = Arrays.copyOf(items, CapacityMath.expand(items.length, newCount));
      }
      items[count] = trackInfo;
      count = newCount;
    }
    // Only the first count slots hold entries; the array may be longer.
    return ImmutableLists.asList(count, items);
  }

  @Override
  public void forwardResult(ControllerInfo controllerInfo, PlayerProxy proxy) {
    ValueConsumer consumer = (ValueConsumer) this.target;
    int interfaceVersion = SessionStub.INTERFACE_VERSION;
    consumer.accept(proxy);
  }

  /**
   * Returns 1 only when the codec MIME type equals the sample MIME type or the format's
   * alternative MIME type, and the codec also supports the format. Otherwise returns 0.
   */
  @Override
  public int matchesTarget(Object candidate) {
    TrackFormat format = (TrackFormat) this.target;
    CodecInfo codecInfo = (CodecInfo) candidate;
    Pattern pattern = CodecUtil.PROFILE_PATTERN;
    codecInfo.getClass();
    String sampleMimeType = format.sampleMimeType;
    String codecMimeType = codecInfo.mimeType;
    return ((!codecMimeType.equals(sampleMimeType) && !codecMimeType.equals(CodecUtil.alternativeMimeType(format))) || !codecInfo.isFormatSupported(format, false)) ? 0 : 1;
  }

  @Override
  public Object execute() {
    int currentMode = this.mode;
    Object source = this.target;
    switch (currentMode) {
      case 0:
        EventStore cleanupStore = (EventStore) (CleanupStore) source;
        // Example: now 10_000 and maxAge 3_000 give a cutoff of 7_000, which StoreCleanup gets
        // inside one transaction.
        long cutoff = ((TimeSource) cleanupStore.clock).now() - cleanupStore.config.maxAge;
        return ((Integer) cleanupStore.inTransaction(new StoreCleanup(cleanupStore, cutoff, 2))).intValue();
      case 1:
        EventStore uploaderStore = (EventStore) ((EventUploader) source).store;
        uploaderStore.getClass();
        uploaderStore.inTransaction(new StoreFunction(uploaderStore, 0));
        return null;
      case 2:
        EventStore metricsStore = (EventStore) (MetricsStore) source;
        metricsStore.getClass();
        int defaultValue = MetricsSnapshot.DEFAULT_VALUE;
        LanguageFetcher languageFetcher = new LanguageFetcher(5);
        HashMap map = new HashMap();
        return (MetricsSnapshot) metricsStore.inTransaction(new StoreQuery(metricsStore, map, languageFetcher));
      default:
        WorkInitializer initializer = (WorkInitializer) source;
        EventStore initializerStore = (EventStore) initializer.store;
        initializerStore.getClass();
        // The targets are read in one transaction first. Each is then scheduled outside it.
        for (TransportTarget transportTarget : (Iterable<TransportTarget>) initializerStore.inTransaction(new QueryFunction(10))) {
          ((WorkScheduler) initializer.scheduler).schedule(transportTarget, 1, false);
        }
        return null;
    }
  }

  @Override
  public void notifyEvent(SessionListener listener, int index) {
    // Mode 19 reports an update; every other mode reports a reset.
    switch (this.mode) {
      case 19:
        PlayerApi player = ((SessionImpl) this.target).playerWrapper.player;
        listener.onPlayerUpdate();
        break;
      default:
        listener.onPlayerReset();
        break;
    }
  }

  /**
   * Converts microseconds to a sample index clamped to 0..totalSamples-1. Example: 1_500_000 us at
   * 48_000 Hz is index 72_000. The multiply comes before the divide so fractions of a second
   * count, and a product above Long.MAX_VALUE wraps before clamping.
   */
  @Override
  public long clampTimestamp(long timeUs) {
    StreamMetadata metadata = (StreamMetadata) this.target;
    return Util.constrainValue((timeUs * metadata.sampleRate) / 1000000, 0L, metadata.totalSamples - 1);
  }

  @Override
  public void handle(ControllerImpl controllerImpl) {
    SessionController controller = controllerImpl.controller;
    int currentMode = this.mode;
    Object source = this.target;
    // Mode 16 applies a connection result, 17 forwards a bundle, and the default merges a newer
    // position.
    switch (currentMode) {
      case 16:
        ConnectionState state = (ConnectionState) source;
        int controllerVersion = ControllerStub.CONTROLLER_VERSION;
        // A second connection result releases the controller and keeps the first binder.
        if (controllerImpl.sessionBinder != null) {
          LogUtil.warn("MCImplBase", "Cannot be notified about the connection result many times. Probably a bug or malicious app.");
          controller.release();
          break;
        } else {
          controllerImpl.sessionBinder = state.sessionBinder;
          controllerImpl.sessionCommands = state.sessionCommands;
          controllerImpl.sessionPlayerCommands = state.sessionPlayerCommands;
          controllerImpl.controllerPlayerCommands = state.controllerPlayerCommands;
          // playerCommands is computed before the buttons are resolved, because resolving takes it
          // as input.
          CommandSet playerCommands = ControllerImpl.combineCommands(controllerImpl.sessionPlayerCommands, controllerImpl.controllerPlayerCommands);
          controllerImpl.playerCommands = playerCommands;
          controllerImpl.commandButtons = state.commandButtons;
          controllerImpl.resolvedButtons = ButtonResolver.resolve(controllerImpl.commandButtons, controllerImpl.sessionCommands, playerCommands);
          controllerImpl.playerInfo = state.playerInfo;
          // linkToDeath throws RemoteException when the session binder is already dead. The
          // controller is then released, so connectedToken is never set and notifyConnected never
          // runs.
          try {
            state.sessionBinder.asBinder().linkToDeath(controllerImpl.deathRecipient, 0);
          } catch (RemoteException unused) {
            controller.release();
            break;
          }
          SessionTokenInfo token = controllerImpl.sessionToken;
          controllerImpl.connectedToken = new SessionTokenInfo(token.impl.uid(), state.version, state.interfaceVersion, token.impl.packageName(), state.sessionBinder, state.extras);
          controller.notifyConnected();
          break;
        }
      case 17:
        Bundle bundle = (Bundle) source;
        int bundleControllerVersion = ControllerStub.CONTROLLER_VERSION;
        // While not connected the bundle is dropped.
        if (controllerImpl.isConnected()) {
          controller.post(new DispatchRunnable(20, controllerImpl, bundle));
          break;
        }
        break;
      default:
        SessionPosition position = (SessionPosition) source;
        int positionControllerVersion = ControllerStub.CONTROLLER_VERSION;
        // A position is applied only while connected with no pending requests. Its event time must
        // be strictly later and PositionCheck must allow it; otherwise it is dropped.
        if (controllerImpl.isConnected() && controllerImpl.pendingRequests.isEmpty()) {
          SessionPosition currentPosition = controllerImpl.playerInfo.positionInfo;
          if (currentPosition.eventTimeMs < position.eventTimeMs && PositionCheck.canUpdate(position, currentPosition)) {
            controllerImpl.playerInfo = controllerImpl.playerInfo.withPosition(position);
            break;
          }
        }
        break;
    }
  }

  @Override
  public void onProgress(long contentLength, long bytesCached, long newBytesCached) {
    DownloadProgressListener listener = ((ProgressiveDownload) this.target).progressListener;
    if (listener != null) {
      // Stays -1 when the length is unknown (-1) or 0, which also avoids dividing by zero.
      // Example: 250 of 1000 bytes gives 25.0.
      float percent = -1.0f;
      if (contentLength != -1 && contentLength != 0) {
        percent = (bytesCached * 100.0f) / contentLength;
      }
      listener.onProgress(percent, contentLength, bytesCached);
    }
  }

  @Override
  public void invoke(Object listener) {
    int currentMode = this.mode;
    Object source = this.target;
    switch (currentMode) {
      case 1:
        PlaybackState playbackState = (PlaybackState) source;
        ((PlayerEventListener) listener).onParametersChanged(playbackState.info.parameters);
        return;
      case 2:
        MetadataSnapshot metadata = (MetadataSnapshot) source;
        ((PlayerEventListener) listener).onMetadataChanged(metadata);
        return;
      default:
        CueList cues = (CueList) source;
        ((PlayerEventListener) listener).onCuesChanged(cues);
        return;
    }
  }

  @Override
  public ResultFuture handleCustomCommand(SessionImpl session, ControllerInfo controllerInfo, int sequence) {
    int currentMode = this.mode;
    Object source = this.target;
    switch (currentMode) {
      case 21:
        RatingValue rating = (RatingValue) source;
        int ratingVersion = SessionStub.INTERFACE_VERSION;
        MediaSessionRef sessionRef = session.sessionRef;
        ControllerInfo resolvedInfo = session.resolveControllerInfo(controllerInfo);
        ImmediateResult result = session.callback.onSetRating(sessionRef, resolvedInfo, rating);
        // A null future from the callback throws here with this message.
        Checks.requireNonNull(result, "Callback.onSetRating must return non-null future");
        return result;
      case 23:
        LibraryRequest request = (LibraryRequest) source;
        LibrarySessionImpl librarySession = (LibrarySessionImpl) session;
        int libraryVersion = SessionStub.INTERFACE_VERSION;
        return librarySession.dispatch(controllerInfo, request);
      default:
        ControllerTask task = (ControllerTask) source;
        int taskVersion = SessionStub.INTERFACE_VERSION;
        // After release neither the task runs nor a result is sent, but the caller still gets
        // DONE.
        if (session.isReleased()) {
          return ImmediateResult.DONE;
        }
        task.forwardResult(controllerInfo, session.playerProxy);
        SessionStub.sendResult(controllerInfo, sequence, new SessionResultFactory(0));
        return ImmediateResult.DONE;
    }
  }

  /**
   * Mode 11 fills the PlaybackLoader from the payload. The default mode stores annotations,
   * broadcasts settings and updates the cached session.
   */
  public void applyAnnotationUpdate(String mediaId, String viewId, String payload, long sessionTime) {
    switch (this.mode) {
      case 11:
        PlaybackLoader playbackLoader = (PlaybackLoader) this.target;
        playbackLoader.getClass();
        try {
          JSONObject json = new JSONObject(payload);
          if (json.has("annotationCode")) {
            playbackLoader.licenseToken = json.getString("annotationCode");
          }
          if (json.has("metaData")) {
            // Base64 flag 2 is NO_WRAP. toBinaryString drops leading zeros, so which bits sit at
            // offset 6 depends on the highest set bit. More than 8 hex digits, or a value above
            // Integer.MAX_VALUE, throws NumberFormatException, which this catch does not cover.
            String hex = PlayerUtils.toHexString(Base64.decode(json.getString("metaData").getBytes(), 2));
            char[] digits = PlayerUtils.HEX_DIGITS;
            playbackLoader.videoId = Integer.toBinaryString(Integer.parseInt(hex, 16)).startsWith("11", 6) ? "L3" : "L1";
          }
          return;
        } catch (JSONException e) {
          Log.getStackTraceString(e);
          char[] digits = PlayerUtils.HEX_DIGITS;
          // Malformed JSON is rethrown, so the loader fields set before the failure stay set.
          throw new IllegalArgumentException(e);
        }
      default:
        MediaDrmCallback drmCallback = (MediaDrmCallback) this.target;
        drmCallback.getClass();
        // Each section below parses the payload on its own, so a failure in one leaves the others
        // running.
        PlaybackSession playbackSession = PlayerConfigParser.getInstance().getCachedEntry(mediaId, false);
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
              // resumeTime is multiplied by 1000, so 12 becomes 12_000. Missing keys stay 0.
              resumeTime = lastResume.getLong("resumeTime") * 1000;
            }
          }
          timeWindow = new TimeWindow(resumeTime, syncDelta);
        } catch (JSONException e) {
          DownloadDatabase errorDatabase = DownloadDatabase.getInstance(drmCallback.context);
          errorDatabase.reportError(e, null, true);
        }
        DownloadDatabase database = DownloadDatabase.getInstance(drmCallback.context);
        database.getClass();
        ContentValues contentValues = new ContentValues();
        // A null annotation is written too, which clears b64Annotations for this mediaId.
        contentValues.put("b64Annotations", annotation);
        database.dbHelper.getWritableDatabase().update("media_item_detail", contentValues, "media_Id = ?", new String[]{mediaId});
        try {
          JSONObject tagsJson = new JSONObject(payload);
          if (tagsJson.has("tags")) {
            LicenseUtils.applyTags(playbackSession, tagsJson.getString("tags"));
          }
          if (tagsJson.has("metaData")) {
            String hex = PlayerUtils.toHexString(Base64.decode(tagsJson.getString("metaData").getBytes(), 2));
            char[] digits = PlayerUtils.HEX_DIGITS;
            // Same bit test as mode 11, but at offset 8.
            if (Integer.toBinaryString(Integer.parseInt(hex, 16)).startsWith("01", 8)) {
              Intent intent = new Intent("enf_blocked_action");
              intent.putExtra("enf_blocked", true);
              LocalBroadcast.getInstance(drmCallback.context).send(intent);
            }
          }
        } catch (Exception e) {
          Log.getStackTraceString(e);
          char[] digits = PlayerUtils.HEX_DIGITS;
        }
        // A null annotation is sent as an empty string. Without a view id no filter broadcast is
        // sent.
        if (viewId != null && !viewId.isEmpty()) {
          Intent filterIntent = new Intent("vdo_player_annotation_filter");
          filterIntent.putExtra("vdo_player_view_id", viewId);
          filterIntent.putExtra("vdo_player_annotation", annotation == null ? "" : annotation);
          LocalBroadcast.getInstance(drmCallback.context).send(filterIntent);
        }
        Intent resumeIntent = new Intent("server_resume_setting_action");
        resumeIntent.putExtra("server_resume_setting", timeWindow);
        LocalBroadcast.getInstance(drmCallback.context).send(resumeIntent);
        if (playbackSession != null) {
          // The cast throws if the cached entry is another kind of session. A released session
          // keeps its old sessionTime.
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

  public void applyColorStyle(MetaData metaData) {
    VdoPlayerView playerView = (VdoPlayerView) this.target;
    // metaData is stored before the caption checks, so it is kept even when no caption view
    // exists.
    playerView.metaData = metaData;
    MediaResponse mediaResponse = metaData.response;
    CaptionStyle captionStyle = null;
    if (mediaResponse != null) {
      PlayerSettings settings = mediaResponse.settings;
      if (settings != null) {
        captionStyle = settings.captionStyle;
      }
    }
    CaptionView captionView = playerView.captionView;
    if (captionView == null) {
      return;
    }
    // With no style, a styled view is reset and an unstyled one is left alone.
    if (captionStyle == null) {
      if (captionView.isStyled()) {
        captionView.resetStyle();
        return;
      }
      return;
    }
    String color = captionStyle.color;
    // -1 is opaque white and -16777216 is opaque black. They are used when a colour is null or
    // cannot be parsed.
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
    captionView.setStyle(new CaptionColors(foregroundColor, background, 0, 0, -1, null));
    float scaleFactor = captionStyle.captionScaleFactor;
    // A factor of 0 leaves scaling untouched. maxFontSize changes only together with a changed
    // factor.
    if (scaleFactor != 0.0f) {
      Float maxFont = captionStyle.captionMaxFont;
      if (captionView.scaleFactor != scaleFactor) {
        captionView.scaleFactor = scaleFactor;
        captionView.maxFontSize = maxFont;
        captionView.invalidate();
      }
    }
  }

  public boolean commitInputContent(PlayerConfigParser playerConfigParser, int flags, Bundle bundle) {
    View view = (View) this.target;
    // Flag 1 is INPUT_CONTENT_GRANT_READ_URI_PERMISSION. Read access is requested before the URI
    // is handed on, and if the request fails false is returned and nothing is delivered.
    if (Build.VERSION.SDK_INT >= 25 && (flags & 1) != 0) {
      try {
        ((InputContentSource) playerConfigParser.source).requestPermission();
      } catch (Exception e) {
        Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
        return false;
      }
      Parcelable parcelable = (Parcelable) ((InputContentSource) playerConfigParser.source).unwrap();
      // The bundle is copied, not changed, so the caller's bundle is left untouched.
      bundle = bundle == null ? new Bundle() : new Bundle(bundle);
      bundle.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", parcelable);
    }
    ClipData clipData = new ClipData(((InputContentSource) playerConfigParser.source).getDescription(), new ClipData.Item(((InputContentSource) playerConfigParser.source).getContentUri()));
    ContentRequest request = new ContentRequest(clipData, 2);
    Uri linkUri = ((InputContentSource) playerConfigParser.source).getLinkUri();
    ((ContentBuilder) request.builder).setLinkUri(linkUri);
    ((ContentBuilder) request.builder).setExtras(bundle);
    // true only when the view consumed all of the content, that is when no remainder is returned.
    return ViewContentHelper.performReceiveContent(view, ((ContentBuilder) request.builder).build()) == null;
  }

  @Override
  public void onComplete(Task task) {
    PushNotificationsPlugin.c((PushNotificationsPlugin) this.target, task);
  }

  @Override
  public void onQueryResult(List list) {
    OfflineStorageDialog dialog = (OfflineStorageDialog) this.target;
    // The list is handled asynchronously, not on this callback's thread.
    dialog.mediaManager.runAsync(new IndexedTask(15), new ResultDispatch(14, dialog, list));
  }

  @Override
  public void onSuccess(Object result) {
    SingleArgFunction function = (SingleArgFunction) this.target;
    int index = CustomExpandedControlsActivity.G;
    // Throws if the function is null, before invoke.
    StringUtils.checkParameter(function, "$tmp0");
    function.invoke(result);
  }
}
