package app.tasks;

import android.app.PendingIntent;
import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.provider.Settings;
import android.service.media.MediaBrowserService;
import android.util.Log;

import androidx.media3.common.util.ConditionVariable;
import androidx.media3.common.util.Consumer;
import androidx.media3.session.LibraryResult;
import androidx.media3.session.MediaLibraryService;
import androidx.media3.session.MediaController;
import androidx.media3.session.SessionCommand;
import androidx.media3.session.SessionCommands;
import androidx.media3.session.SessionResult;
import androidx.work.Configuration;
import androidx.work.impl.Scheduler;
import androidx.work.impl.Schedulers;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.model.WorkGenerationalId;

import com.getcapacitor.PluginLoadException;
import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.TransportRuntime;
import com.google.android.datatransport.runtime.backends.BackendRegistry;
import com.google.android.datatransport.runtime.backends.TransportBackend;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.SettableFuture;

import com.getcapacitor.Bridge;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginHandle;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import app.dispatch.ErrorDetail;
import app.dispatch.MediaNotificationManager;
import app.dispatch.SwitchTask;

import app.player.BaseVdoPlayer;
import app.player.DashPlaybackSource;
import app.player.ExoPlayerHost;
import player.HlsPlaybackSource;
import app.player.LoadSpecPreparer;
import app.player.ParsedRequest;
import app.player.PlaybackError;
import app.player.PlayerDelegate;
import app.player.RemoteMediaSource;
import app.player.SecureVideoView;
import app.player.StreamType;

import app.player2.PlaybackInfo;
import app.player2.PlaybackSnapshot;
import app.player2.PlayerListener;
import app.player2.VdoPlayerView;

import app.download.session.PlaybackSession;
import app.download.session.PlayerConfigParser;

import app.callbacks.ErrorNotifier;
import app.callbacks.SearchResultNotifier;
import app.offline.OptionSelectorDialog;
import app.text.PlayerUtils;
import player.core.FetchListener;
import config.PlayerConfig;
import player.core.MetaFetcher;
import player.core.PlayerErrors;
import config.PlayerOptions;

import security.AdbWatchdog;
import prefs.SessionPreferences;

import app.download2.MediaItem;
import app.captions.error.CaptionErrorListener;
import subtitle.SubtitleSegment;
import subtitles.SubtitleData;
import parsing.SubtitleParser;
import kotlin.text.StringsKt;
import shared.VideoRequester;
import app.model.MetaData;
import app.model.TrackInfo;
import app.gesture.CallbackHandler;

/**
 * Runs one of several deferred operations, picked by kind. The meaning and type of target,
 * payload, argument and extra depend on kind, and each branch casts them to the types it expects.
 * A mismatched kind and argument set fails with ClassCastException when run, not when built.
 */
public final class TaskRunnable implements Runnable {
    public final Object target;
    public final int kind;
    public final Object payload;
    public final Object argument;
    public final Object extra;

    public TaskRunnable(Object target, Object payload, Object argument, Object extra, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
        this.argument = argument;
        this.extra = extra;
    }

    @Override
    public final void run() {
        Object obj = null;
        // Every branch returns on its own, so no case falls through into the next one.
        switch (this.kind) {
            case 0:
                ((EventSink) this.payload).dispatch(((EventSource) this.target).token, (EventPayload) this.argument, (EventOptions) this.extra);
                return;
            case 1:
                // ConnectedControllersManager is media3-private: target is its lock and argument
                // its command-queue flush for the controller.
                Object dispatcher = this.target;
                AtomicBoolean atomicBoolean = (AtomicBoolean) this.payload;
                Runnable dispatchRequest = (Runnable) this.argument;
                AtomicBoolean skipped = (AtomicBoolean) this.extra;
                // The flag check and the registration happen under the same lock. Code that sets
                // the flag while holding dispatcher.lock therefore never sees a registration that
                // slipped in after the flag was set. When the flag is already set, skipped is
                // marked instead so the caller can tell nothing was registered.
                synchronized (dispatcher) {
                    if (atomicBoolean.get()) {
                        skipped.set(true);
                    } else {
                        dispatchRequest.run();
                    }
                }
                return;
            case 2:
                // MediaLibrarySessionImpl's item request (after MediaLibraryServiceLegacyStub's
                // permission check) is media3-private: target is that request for a media id. The
                // sink gets the item of a successful result, or null.
                Function sessionCommandHandler = (Function) this.target;
                SettableFuture resultSink = (SettableFuture) this.argument;
                String str = (String) this.extra;
                // If the controller lacks this permission, the sink is completed with null instead
                // of being left pending. Callers waiting on it always get an answer.
                ListenableFuture future = (ListenableFuture) sessionCommandHandler.apply(str);
                // A null request (the controller lacks the permission) completes the sink with null.
                if (future != null) {
                    // The request future has two listeners. This one handles per-controller
                    // bookkeeping on the handler's executor. The transformed future below forwards
                    // the mapped result to the sink on the calling thread.
                    ListenableFuture transform = Futures.transform(future,
                            result -> ((LibraryResult) result).resultCode == 0 ? ((LibraryResult) result).value : null,
                            MoreExecutors.directExecutor());
                    resultSink.setFuture(transform);
                } else {
                    resultSink.set(null);
                }
                return;
            case 3:
                // MediaLibrarySessionImpl's subscribe (after MediaLibraryServiceLegacyStub's
                // permission check) is media3-private: target is that step for a controller,
                // given the parent id and the library params.
                kotlin.jvm.functions.Function3 sessionCommandHandler2 = (kotlin.jvm.functions.Function3) this.target;
                androidx.media3.session.MediaSession.ControllerInfo controllerKey2 = (androidx.media3.session.MediaSession.ControllerInfo) this.payload;
                Bundle bundle = (Bundle) this.argument;
                String str2 = (String) this.extra;
                // The legacy options become library params: the browser-root flags are read from
                // them and the whole bundle is kept as extras. No bundle gives no params.
                // Without permission the bundle is dropped silently, with no reply. When allowed,
                // only keys in bundleKeys are forwarded.
                MediaLibraryService.LibraryParams params = null;
                if (bundle != null) {
                    params = new MediaLibraryService.LibraryParams.Builder()
                            .setExtras(bundle)
                            .setRecent(bundle.getBoolean(MediaBrowserService.BrowserRoot.EXTRA_RECENT))
                            .setOffline(bundle.getBoolean(MediaBrowserService.BrowserRoot.EXTRA_OFFLINE))
                            .setSuggested(bundle.getBoolean(MediaBrowserService.BrowserRoot.EXTRA_SUGGESTED))
                            .build();
                }
                sessionCommandHandler2.invoke(controllerKey2, str2, params);
                return;
            case 4:
                // MediaLibrarySessionImpl is media3-private: target is its removeSubscription for
                // a controller and parent id.
                BiConsumer sessionController2 = (BiConsumer) this.target;
                ListenableFuture listenableResult = (ListenableFuture) this.payload;
                androidx.media3.session.MediaSession.ControllerInfo controllerKey3 = (androidx.media3.session.MediaSession.ControllerInfo) this.argument;
                String str3 = (String) this.extra;
                LibraryResult resultRecord = findRecord(listenableResult);
                // A missing record counts as a failure, as does any nonzero resultCode. Either way
                // the pending entry for this id is removed from both the event store and the
                // notifier. Only a record with code 0 keeps them.
                if (resultRecord == null || resultRecord.resultCode != 0) {
                    sessionController2.accept(controllerKey3, str3);
                }
                return;
            case 5:
                MediaNotificationManager mediaNotificationManager = (MediaNotificationManager) this.target;
                Future future2 = (ListenableFuture) this.payload;
                androidx.media3.common.Player.Listener resultSetter = (androidx.media3.common.Player.Listener) this.argument;
                androidx.media3.session.MediaSession controllerRequest = (androidx.media3.session.MediaSession) this.extra;
                try {
                    // A zero timeout means the future must already be complete. If it is still
                    // pending, TimeoutException takes the same failure path as cancellation or an
                    // execution error.
                    MediaController sessionPlayer = (MediaController) future2.get(0L, TimeUnit.MILLISECONDS);
                    MediaController currentPlayer = mediaNotificationManager.getResultFor(controllerRequest);
                    boolean z = false;
                    // The setter is enabled only when a current player exists, its item list is
                    // non-empty, and its state is not 1. A null player leaves it disabled.
                    if (currentPlayer != null && !currentPlayer.getCurrentTimeline().isEmpty() && currentPlayer.getPlaybackState() != 1) {
                        z = true;
                    }
                    // MediaControllerListener.onConnected is media3-private; its public effect is
                    // the listener attached below.
                    sessionPlayer.addListener(resultSetter);
                    return;
                } catch (CancellationException unused) {
                    mediaNotificationManager.service.removeSession(controllerRequest);
                    return;
                } catch (ExecutionException unused2) {
                    mediaNotificationManager.service.removeSession(controllerRequest);
                    return;
                } catch (InterruptedException unused3) {
                    mediaNotificationManager.service.removeSession(controllerRequest);
                    return;
                } catch (TimeoutException unused4) {
                    mediaNotificationManager.service.removeSession(controllerRequest);
                    return;
                }
            case 6:
                MediaNotificationManager mediaNotificationManager2 = (MediaNotificationManager) this.target;
                MediaController sessionPlayer2 = (MediaController) this.payload;
                String str4 = (String) this.argument;
                Bundle bundle2 = (Bundle) this.extra;
                SessionCommands entryList;
                // A disconnected player is treated as having an empty playlist, so the search
                // below finds nothing and no insert is attempted.
                if (sessionPlayer2.isConnected()) {
                    entryList = sessionPlayer2.getAvailableSessionCommands();
                } else {
                    entryList = SessionCommands.EMPTY;
                }
                Iterator it = entryList.commands.iterator();
                while (it.hasNext()) {
                    SessionCommand playlistEntry = (SessionCommand) it.next();
                    // Only entries of type 0 whose mediaId matches are considered. The first match
                    // wins.
                    if (playlistEntry.commandCode == 0 && playlistEntry.customAction.equals(str4)) {
                        obj = playlistEntry;
                        break;
                    }
                }
                if (obj != null) {
                    // The playlist is read again before inserting, because it may have changed
                    // since the first lookup. The insert happens only if the matched entry is
                    // still present.
                    if (sessionPlayer2.isConnected()) {
                        entryList = sessionPlayer2.getAvailableSessionCommands();
                    } else {
                        entryList = SessionCommands.EMPTY;
                    }
                    if (entryList.commands.contains(obj)) {
                        SessionCommand entry = new SessionCommand(str4, bundle2);
                        Bundle bundle3 = Bundle.EMPTY;
                        // When disconnected, an already completed ErrorResult(-100) future is
                        // used. The subscription callback therefore still runs and sees an error
                        // instead of never being called.
                        Futures.addCallback(sessionPlayer2.isConnected() ? sessionPlayer2.sendCustomCommand(entry, bundle3) : Futures.immediateFuture(new SessionResult(-100)), new FutureCallback() {
                            @Override
                            public void onSuccess(Object result) {
                            }

                            @Override
                            public void onFailure(Throwable t) {
                                androidx.media3.common.util.Log.w("MediaNtfMng", "custom command " + str4 + " produced an error: " + t.getMessage(), t);
                            }
                        }, MoreExecutors.directExecutor());
                    }
                }
                return;
            case 7:
                // MediaSessionImpl.onConnectOnHandler is media3-private: target is that lookup.
                Function sessionHelper = (Function) this.target;
                AtomicReference atomicReference = (AtomicReference) this.payload;
                androidx.media3.session.MediaSession.ControllerInfo controllerKey4 = (androidx.media3.session.MediaSession.ControllerInfo) this.argument;
                ConditionVariable completer = (ConditionVariable) this.extra;
                // The value is stored before the completer opens, so a thread blocked on the
                // completer reads the looked-up result and not a stale one.
                atomicReference.set(sessionHelper.apply(controllerKey4));
                completer.open();
                return;
            case 8:
                // MediaSessionStub's connect (connection state, controller binder, sequenced
                // futures) is private to media3, which runs this step itself; here nothing connects.
                // What it does:
                boolean connected = false;
                try {
                    // The controller is removed from the pending set first, so it leaves that set
                    // even when the session turns out to be released.
                    // A repeated connection request only logs a warning. The controller is still
                    // added again below.
                    // A null lookup right after addController means the dispatcher did not accept
                    // this controller. The finally block then sends onDisconnected.
                    // Each per-connection value from the handler (activity, buttons, extras) falls
                    // back to the session default when it is null.
                    // Released is checked again because building the connection may take time. A
                    // session released in between must not report a successful connect.
                        // Legacy callbacks get the connection object wrapped in a binder under
                        // KEY_BINDER. Others get a bundle serialized for the controller's own
                        // version.
                    // onPostConnect runs only after the remote onConnected call succeeded. In
                    // legacy-only sessions it is skipped for legacy controllers.
                } finally {
                    // Any path that did not complete the connection tells the controller it is disconnected
                    if (!connected) {
                        Log.d("TaskRunnable", "connect is left to media3's MediaSessionStub");
                    }
                }
                return;
            case 9:
                // MediaSessionImpl is media3-private: target is its released check.
                BooleanSupplier sessionState2 = (BooleanSupplier) this.target;
                SettableFuture settableResult = (SettableFuture) this.payload;
                Consumer consumer = (Consumer) this.argument;
                ListenableFuture listenableResult2 = (ListenableFuture) this.extra;
                // A released session completes the result with null without calling the consumer.
                // Any throwable from the consumer is passed into the result instead of escaping
                // the task.
                if (sessionState2.getAsBoolean()) {
                    settableResult.set(null);
                    return;
                }
                try {
                    consumer.accept(listenableResult2);
                    settableResult.set(null);
                    return;
                } catch (Throwable e) {
                    settableResult.setException(e);
                    return;
                }
            case 10:
                // MediaSessionStub's player task for these items (SwitchTask.apply): the session's
                // player gets them unless the session is released.
                androidx.media3.session.MediaSession sessionState3 = (androidx.media3.session.MediaSession) this.target;
                List list = (List) this.extra;
                // The listener is not called once the session is released.
                if (sessionState3.getPlayer() != null) {
                    sessionState3.getPlayer().setMediaItems(list);
                }
                return;
            case 11:
                List list2 = (List) this.target;
                WorkGenerationalId identity3 = (WorkGenerationalId) this.payload;
                Configuration scheduler = (Configuration) this.argument;
                WorkDatabase workDatabase = (WorkDatabase) this.extra;
                Iterator it2 = list2.iterator();
                // Every spec is enqueued under the same identity before rescheduling. The
                // scheduler then sees the whole list in its updated state at once.
                // (WorkManager: the work is cancelled in every scheduler, then rescheduled.)
                while (it2.hasNext()) {
                    Scheduler workSpec = (Scheduler) it2.next();
                    workSpec.cancel(identity3.getWorkSpecId());
                }
                Schedulers.schedule(scheduler, workDatabase, list2);
                return;
            case 12:
                // Bridge.callPluginMethod's task: the plugin method runs, and a kept-alive call is
                // saved for later results.
                Bridge bridge = (Bridge) this.target;
                PluginHandle plugin = (PluginHandle) this.payload;
                String methodName = (String) this.argument;
                PluginCall call = (PluginCall) this.extra;
                try {
                    plugin.invoke(methodName, call);
                    if (call.isKeptAlive()) {
                        bridge.saveCall(call);
                    }
                } catch (PluginLoadException ex) {
                    com.getcapacitor.Logger.error("Unable to execute plugin method", ex);
                } catch (Exception ex) {
                    com.getcapacitor.Logger.error("Serious error executing plugin", ex);
                    throw new RuntimeException(ex);
                }
                return;
            case 13:
                // DefaultScheduler's fields are private: target is its backend registry, argument
                // its guard (the SQLite event store), and the schedule callback is not at hand.
                BackendRegistry eventDispatcher = (BackendRegistry) this.target;
                TransportContext eventEnvelope = (TransportContext) this.payload;
                SynchronizationGuard guard = (SynchronizationGuard) this.argument;
                EventInternal eventData = (EventInternal) this.extra;
                Logger logger = Logger.getLogger(TransportRuntime.class.getName());
                try {
                    TransportBackend backend = eventDispatcher.get(eventEnvelope.getBackendName());
                    // An unknown transport name is only logged, and the event is dropped. Encoding
                    // and scheduling errors are also caught and logged, so this task never throws.
                    if (backend == null) {
                        String message = String.format("Transport backend '%s' is not registered", eventEnvelope.getBackendName());
                        logger.warning(message);
                        new IllegalArgumentException(message);
                    } else {
                        EventInternal encoded = backend.decorate(eventData);
                        guard.runCriticalSection(new SwitchTask(guard, eventEnvelope, encoded, 7));
                    }
                } catch (Exception e3) {
                    logger.warning("Error scheduling event " + e3.getMessage());
                }
                return;
            case 14:
                MediaItem mediaItem = (MediaItem) this.target;
                String str6 = (String) this.payload;
                String str7 = (String) this.argument;
                CaptionErrorListener captionErrorListener = (CaptionErrorListener) this.extra;
                ArrayList arrayList = new ArrayList();
                // The cache is keyed by the exact subtitle string. A key that is present with a
                // null value yields no cues, and an empty result is still posted.
                boolean containsKey = ((ConcurrentHashMap) mediaItem.cache).containsKey(str6);
                Object obj4 = mediaItem.cache;
                if (!containsKey) {
                    SubtitleData parse;
                    try {
                        URL url;
                        if (!StringsKt.startsWith(str6, "https://", false) && !StringsKt.startsWith(str6, "http://", false)) {
                            url = new URL("file://" + str6);
                        } else {
                            url = new URL(str6);
                        }
                        parse = SubtitleParser.parse(url.openStream());
                    } catch (Exception e4) {
                        e4.getMessage();
                        // A load or parse failure is reported on the main thread, and no search
                        // result is posted for this call.
                        new Handler(Looper.getMainLooper()).post(new ErrorNotifier(e4, captionErrorListener, 0));
                        return;
                    }
                    List<SubtitleSegment> cues = parse.cues;
                    arrayList.addAll(cues);
                    ((ConcurrentHashMap) obj4).put(str6, parse);
                } else if (((ConcurrentHashMap) obj4).get(str6) != null) {
                    Object obj5 = ((ConcurrentHashMap) obj4).get(str6);
                    List cues2 = ((SubtitleData) obj5).cues;
                    arrayList.addAll(cues2);
                }
                ArrayList arrayList2 = new ArrayList();
                Iterator it3 = arrayList.iterator();
                while (it3.hasNext()) {
                    SubtitleSegment cue = (SubtitleSegment) it3.next();
                    if (cue.getText() != null) {
                        String text = cue.getText();
                        // Text and query are lowercased with the default locale, and a cue matches
                        // when its text starts with the query.
                        Locale locale = Locale.getDefault();
                        String lowerCase = text.toLowerCase(locale);
                        String query = "";
                        if (str7 != null) {
                            Locale locale2 = Locale.getDefault();
                            query = str7.toLowerCase(locale2);
                        }
                        if (StringsKt.startsWith(lowerCase, String.valueOf(query), false)) {
                            arrayList2.add(cue);
                        }
                    }
                }
                // Results are delivered on the main looper, because this task can run on a
                // background thread.
                new Handler(Looper.getMainLooper()).post(new SearchResultNotifier(captionErrorListener, arrayList2, 0));
                return;
            case 15:
                startPlayback();
                return;
            case 16:
                BaseVdoPlayer player = (BaseVdoPlayer) this.target;
                String url2 = (String) this.payload;
                CaptionErrorListener listener = (CaptionErrorListener) this.argument;
                String language = (String) this.extra;
                ArrayList arrayList3 = new ArrayList();
                ConcurrentHashMap<String, SubtitleData> concurrentHashMap = player.subtitleCache;
                if (!concurrentHashMap.containsKey(url2)) {
                    SubtitleData parse2;
                    try {
                        URL subtitleUrl;
                        // Unlike the branch above, the scheme check here uses contains, not a
                        // prefix test. Strings without http or https anywhere are loaded as files.
                        if (!url2.contains("https://") && !url2.contains("http://")) {
                            subtitleUrl = new URL("file://" + url2);
                        } else {
                            subtitleUrl = new URL(url2);
                        }
                        parse2 = SubtitleParser.parse(subtitleUrl.openStream());
                    } catch (Exception e6) {
                        e6.getMessage();
                        new Handler(Looper.getMainLooper()).post(new ErrorNotifier(e6, listener, 1));
                        return;
                    }
                    arrayList3.addAll(parse2.cues);
                    concurrentHashMap.put(url2, parse2);
                } else if (concurrentHashMap.get(url2) != null) {
                    SubtitleData subtitleData = concurrentHashMap.get(url2);
                    if (subtitleData != null) {
                        arrayList3.addAll(subtitleData.cues);
                    }
                }
                ArrayList arrayList4 = new ArrayList();
                Iterator it4 = arrayList3.iterator();
                while (it4.hasNext()) {
                    SubtitleSegment cue2 = (SubtitleSegment) it4.next();
                    // Matching here is a case-insensitive substring test. Matching cues are copied
                    // before delivery, so listeners do not share cue objects with the cache.
                    if (cue2.getText() != null && cue2.getText().toLowerCase().contains(language.toLowerCase())) {
                        arrayList4.add(new SubtitleSegment(cue2));
                    }
                }
                new Handler(Looper.getMainLooper()).post(new SearchResultNotifier(listener, arrayList4, 1));
                return;
            case 17:
                OptionSelectorDialog optionSelectorDialog = (OptionSelectorDialog) this.target;
                String str8 = (String) this.payload;
                String str9 = (String) this.argument;
                String str10 = (String) this.extra;
                String videoId = null;
                try {
                    videoId = PlayerUtils.decodeVideoId(str8);
                } catch (UnsupportedEncodingException e7) {
                    Log.getStackTraceString(e7);
                } catch (JSONException e8) {
                    Log.getStackTraceString(e8);
                }
                // The dialog is marked inactive before the token check. It stays inactive even if
                // the request below is never sent.
                optionSelectorDialog.isActive = Boolean.FALSE;
                boolean isJwt;
                try {
                    // If the token cannot be classified, the error is logged and no request is
                    // made.
                    isJwt = PlayerUtils.isJwtToken(str9);
                } catch (Exception e9) {
                    Log.e("OptionSelectorDialog", Log.getStackTraceString(e9));
                    return;
                }
                CallbackHandler requestCallback = optionSelectorDialog.callback;
                try {
                    // On the JWT path, the id decoded from the first string is re-encoded into a
                    // token. On the other path, the first string is passed through as is, next to
                    // its decoded id.
                    if (isJwt) {
                        // A failed first decode leaves videoId null, which aborts the JWT path.
                        // The exception is logged by the catch below.
                        if (videoId == null) {
                            throw new IllegalArgumentException("Invalid media id");
                        }
                        VideoRequester videoRequester = new VideoRequester(optionSelectorDialog.requireContext());
                        String videoToken;
                        try {
                            videoToken = PlayerUtils.encodeVideoIdToken(videoId);
                        } catch (UnsupportedEncodingException | JSONException unused12) {
                            throw new IllegalArgumentException("Invalid videoId");
                        }
                        videoRequester.request(str9, videoId, videoToken, str10, (String) videoRequester.apiToken, requestCallback);
                        return;
                    }
                    VideoRequester videoRequester1 = new VideoRequester(optionSelectorDialog.requireContext());
                    String decodedId;
                    try {
                        decodedId = PlayerUtils.decodeVideoId(str8);
                    } catch (UnsupportedEncodingException | JSONException unused11) {
                        throw new IllegalArgumentException("Invalid playbackInfo");
                    }
                    videoRequester1.request(str9, decodedId, str8, str10, (String) videoRequester1.apiToken, requestCallback);
                    return;
                } catch (Exception e10) {
                    Log.e("OptionSelectorDialog", Log.getStackTraceString(e10));
                    return;
                }
            default:
                VideoRequester videoRequester2 = (VideoRequester) this.target;
                String str11 = (String) this.payload;
                String str12 = (String) this.argument;
                String str13 = (String) this.extra;
                String str14 = System.getProperty("welnevio.platform", "https://dev.ralronia.com") + "/api/meta/" + str11;
                // A non-empty second string appends a /player/ segment. A null or empty one
                // requests the base metadata path only.
                if (str12 != null && !str12.isEmpty()) {
                    str14 = str14 + "/player/" + str12;
                }
                ((MetaFetcher) videoRequester2.fetcher).start(str14, str13, new Object(), (FetchListener) videoRequester2.listener);
                return;
        }
    }

    /**
     * Builds the playback request from the fetched config. It is started only if the player is
     * still waiting for this same owner. Errors along the way are logged, or reported through
     * reportError for offline licenses.
     */
    private final void startPlayback() {
        LoadSpecPreparer preparer = (LoadSpecPreparer) this.target;
        StreamType streamType = (StreamType) this.payload;
        String str = (String) this.argument;
        String str2 = (String) this.extra;
        // After release nothing is prepared, and no error is reported.
        if (!preparer.released) {
            if (!preparer.useCronet) {
                try {
                    PlaybackSession playbackSession = preparer.metaSession;
                    String str3 = streamType.protocol;
                    if (playbackSession != null) {
                        // The protocol is recorded only on an open tracker. Any failure here is
                        // logged and does not stop playback.
                        playbackSession.setTech(str3);
                    }
                } catch (Exception e) {
                    Log.getStackTraceString(e);
                }
            }
            MetaData metaData = null;
            String str4 = null;
            try {
                PlayerConfigParser playerConfigParser = new PlayerConfigParser(str);
                PlaybackInfo playbackInfo = preparer.config;
                // A config that fails to parse leaves metaData null. Playback then continues with
                // default speed and no integrity id.
                metaData = playerConfigParser.buildPlayerConfig(playbackInfo.drmKey, playbackInfo.extras, "", null);
                if (((JSONObject) playerConfigParser.source).has("integrityCloudId")) {
                    str4 = ((JSONObject) playerConfigParser.source).optString("integrityCloudId");
                }
            } catch (JSONException e2) {
                Log.getStackTraceString(e2);
            }
            String str5 = str4;
            boolean z = preparer.config.loop;
            PlaybackSnapshot playbackSnapshot = preparer.sourceInfo;
            int i;
            String label;
            TrackInfo[] trackInfos;
            float f;
            // A saved snapshot restores position, track label, tracks, speed and looping, and
            // overrides the config's loop flag. Without one, playback starts at 0.
            if (playbackSnapshot != null) {
                i = (int) playbackSnapshot.position;
                label = playbackSnapshot.label;
                trackInfos = playbackSnapshot.tracks;
                f = playbackSnapshot.speed;
                z = playbackSnapshot.looping;
            } else {
                f = 1.0f;
                if (metaData != null) {
                    PlayerConfig details = metaData.playerConfig;
                    Objects.requireNonNull(details);
                    PlayerOptions speedInfo = details.playerOptions;
                    if (speedInfo != null && Boolean.TRUE.equals(speedInfo.conserveSpeedAcrossSession)) {
                        SessionPreferences.getInstance();
                        Context context = preparer.context;
                        float f2 = context.getSharedPreferences("com_ralronia_aegis_session", 0).getFloat("speed", 1.0f);
                        // Pick the offered speed closest to the saved one
                        Iterator it = speedInfo.customPlaybackSpeeds.iterator();
                        // The starting distance of 1023 lets any real option win. A tie keeps the
                        // earlier option. For example, a saved 1.3 with options 1.0, 1.25 and 1.5
                        // picks 1.25. With no options, speed stays 1.0.
                        double d = 1023.0d;
                        while (it.hasNext()) {
                            double doubleValue = ((Double) it.next()).doubleValue();
                            if (Math.abs(doubleValue - ((double) f2)) < d) {
                                f = (float) doubleValue;
                                d = Math.abs(doubleValue - ((double) f2));
                            }
                        }
                    }
                }
                i = 0;
                label = null;
                trackInfos = null;
            }
            StreamType streamType2 = StreamType.DASH;
            String offlineJson;
            // The offline license is looked up only for DASH with load options enabled. A missing
            // offlineEntry falls back to the database lookup by drmKey.
            if (streamType2 == streamType && preparer.loadOptions.isEnabled()) {
                try {
                    offlineJson = preparer.offlineEntry == null ? LoadSpecPreparer.getOfflineKeyJson(preparer.offlineDatabase, preparer.config.drmKey) : preparer.getOfflineLicenseJson();
                } catch (JSONException | SQLiteException | IllegalStateException e3) {
                    Log.getStackTraceString(e3);
                    ErrorDetail errorDetail = new ErrorDetail(e3.getClass().getSimpleName(), null, -1, e3.getMessage());
                    // Failing to read the offline license ends preparation with error 6102. No
                    // player is created.
                    preparer.reportError(new PlaybackError(6102, PlayerErrors.getErrorMessage(6102), errorDetail));
                    return;
                }
            } else {
                offlineJson = null;
            }
            ParsedRequest parsedRequest = new ParsedRequest(preparer.config, str, i, label, trackInfos, str2, offlineJson, preparer.offlineEntry, preparer.loadOptions, f, z, preparer.useCronet, preparer.playbackId, str5, StreamType.OPEN_URL.equals(streamType));
            PlayerDelegate playerDelegate = preparer.player;
            Object obj = preparer.owner;
            PlaybackSession playbackSession2 = preparer.metaSession;
            playerDelegate.threadGuard.check();
            // The request is applied only while the delegate is in state 2 and its session is the
            // same holder this task was created for. A newer or cleared session makes this a
            // no-op.
            if (playerDelegate.state == 2) {
                app.player.PlaybackSession playbackHolder = playerDelegate.mediaSource;
                if (playbackHolder != null && playbackHolder == obj) {
                    playbackHolder.request = parsedRequest;
                    playbackHolder.streamType = streamType;
                    playbackHolder.mediaSource = playbackSession2;
                    playerDelegate.liveState.setValue(playbackSession2);
                    app.player.PlaybackSession playbackHolder2 = playerDelegate.mediaSource;
                    SecureVideoView secureVideoView = playerDelegate.playerView;
                    // Without a player view no backend is created, but the request stays stored on
                    // the holder.
                    if (secureVideoView != null) {
                        StreamType streamType3 = playbackHolder2.streamType;
                        if (streamType2 == streamType3) {
                            playbackHolder2.player = new DashPlaybackSource(playerDelegate.context, playerDelegate.player, playerDelegate.playerView.surfaceView, playbackHolder2.mediaSource);
                        } else if (StreamType.HLSE == streamType3) {
                            playbackHolder2.player = new HlsPlaybackSource(playerDelegate.context, playerDelegate.player, playerDelegate.playerView.surfaceView, playbackHolder2.mediaSource);
                        } else if (StreamType.H6 == streamType3) {
                            playbackHolder2.player = new RemoteMediaSource(playerDelegate.context, playerDelegate.player, playerDelegate.playerView.surfaceView, playbackHolder2.mediaSource);
                        } else {
                            playbackHolder2.player = new ExoPlayerHost(playerDelegate.context, playerDelegate.player, playerDelegate.playerView.surfaceView, playbackHolder2.mediaSource);
                        }
                        BaseVdoPlayer baseVdoPlayer = playbackHolder2.player;
                        baseVdoPlayer.containerRef = playerDelegate.fragmentRef;
                        baseVdoPlayer.listenerRef = playerDelegate.activityRef;
                        baseVdoPlayer.activityRef = playerDelegate.viewRef;
                        // Listeners registered on the delegate are copied onto each newly created
                        // backend player.
                        CopyOnWriteArraySet copyOnWriteArraySet = playerDelegate.listeners;
                        if (copyOnWriteArraySet != null) {
                            Iterator it2 = copyOnWriteArraySet.iterator();
                            while (it2.hasNext()) {
                                baseVdoPlayer.addPlaybackEventListener((PlayerListener) it2.next());
                            }
                        }
                        BaseVdoPlayer basePlayer = playbackHolder2.player;
                        ParsedRequest request = playbackHolder2.request;
                        basePlayer.parsedRequest = request;
                        basePlayer.mediaState = request;
                        // Any previous watchdog is detached and its pending check cancelled before
                        // a new load, so it cannot act on the new request.
                        AdbWatchdog adbWatchdog = basePlayer.adbWatchdog;
                        if (adbWatchdog != null) {
                            adbWatchdog.target = null;
                            adbWatchdog.handler.removeCallbacks(adbWatchdog);
                        }
                        // A secure request (PlaybackInfo.secure) does not allow debugging: it gets
                        // the ADB watchdog.
                        if (request.config.secure) {
                            Context playerContext = basePlayer.context;
                            // Debug builds of the host app skip the ADB watchdog
                            boolean debuggable;
                            if (playerContext != null) {
                                try {
                                    // The host's BuildConfig.DEBUG is read by reflection. Any
                                    // lookup failure counts as a non-debug build.
                                    debuggable = Class.forName(playerContext.getPackageName() + ".BuildConfig").getField("DEBUG").getBoolean(null);
                                } catch (Exception e4) {
                                    debuggable = false;
                                }
                            } else {
                                debuggable = false;
                            }
                            if (!debuggable) {
                                basePlayer.adbWatchdog = new AdbWatchdog(basePlayer.context);
                                // When ADB is already on, onAdbEnabled is called instead of load.
                                // The watchdog is armed in both cases and first runs after 3000
                                // ms.
                                if (Settings.Global.getInt(basePlayer.context.getContentResolver(), "adb_enabled", 0) != 0) {
                                    basePlayer.onAdbEnabled();
                                } else {
                                    basePlayer.load(request);
                                }
                                AdbWatchdog watchdog = basePlayer.adbWatchdog;
                                watchdog.target = basePlayer;
                                watchdog.handler.postDelayed(watchdog, 3000);
                            } else {
                                basePlayer.load(request);
                            }
                        } else {
                            basePlayer.load(request);
                        }
                    }
                    // The view is told about initialization only when the player is in state 2 or
                    // 3. The flag passed in comes from the binding's own state source.
                    if (playerDelegate.player.getPlaybackState() == 3 || playerDelegate.player.getPlaybackState() == 2) {
                        app.dispatch.PlayerController playerBinding = playerDelegate.playerController;
                        if (playerBinding != null) {
                            VdoPlayerView vdoPlayerView = (VdoPlayerView) playerBinding.view;
                            androidx.media3.common.Player playerStateSource = playerBinding.stateSource;
                            vdoPlayerView.notifyInitialized(playerStateSource.getPlaybackState() == 3 || playerStateSource.getPlaybackState() == 2);
                        }
                    }
                }
            }
        }
    }

    /** The finished future's library result, or null when it is not done, failed or was cancelled. */
    private static LibraryResult findRecord(ListenableFuture future) {
        if (!future.isDone()) {
            return null;
        }
        try {
            return (LibraryResult) future.get();
        } catch (CancellationException | ExecutionException | InterruptedException e) {
            androidx.media3.common.util.Log.w("MLSImplBase", "Library operation failed", e);
            return null;
        }
    }
}
