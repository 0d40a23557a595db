/*
 * Runs one of many small deferred jobs, chosen by the kind code fixed at construction. The job
 * reads its inputs from four untyped slots, so the creator must fill them with the types that kind
 * expects. The jobs cover event dispatch, media3 session and library steps, notification custom
 * commands, WorkManager rescheduling, plugin method calls, transport event scheduling, subtitle
 * search, playback start through startPlayback, option dialog requests, and a metadata fetch for
 * any kind without its own case. Results leave through futures, condition variables, atomic flags,
 * listeners or main-thread handler posts, never through a return value.
 */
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

import androidx.media3.common.Player;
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
 * Holds a kind code and four slots that are all final. run reads them each time it is called and
 * acts only on the objects they reference. A task can therefore be handed to any executor or
 * handler, but it carries no result of its own.
 */
public final class TaskRunnable implements Runnable {
    /**
     * The four slots have no fixed type. Each case of run casts them on entry, so a slot filled
     * with the wrong type surfaces as a ClassCastException only when run executes, not when the
     * task is built.
     */
    public final Object target;
    /**
     * Selects the branch in run. Values 0 through 17 have their own case, and every other value,
     * negatives included, falls to the default metadata fetch.
     */
    public final int kind;
    public final Object payload;
    public final Object argument;
    public final Object extra;

    /**
     * The parameter order differs from the field order: kind comes last here, after the four
     * slots.
     */
    public TaskRunnable(Object target, Object payload, Object argument, Object extra, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
        this.argument = argument;
        this.extra = extra;
    }

    @Override
    public final void run() {
        // Declared before the switch but used only by case 6, where it holds the first matching
        // custom command or stays null.
        Object foundCommand = null;
        switch (this.kind) {
            case 0:
                ((EventSink) this.payload).dispatch(((EventSource) this.target).token, (EventPayload) this.argument, (EventOptions) this.extra);
                return;
            case 1:
                // ConnectedControllersManager is media3-private: target is its lock and argument
                // its command-queue flush for the controller.
                Object lock = this.target;
                // payload is the flag tested under the lock, argument is the registration step,
                // and extra is the output flag the caller reads afterwards.
                AtomicBoolean atomicBoolean = (AtomicBoolean) this.payload;
                Runnable dispatchRequest = (Runnable) this.argument;
                AtomicBoolean skipped = (AtomicBoolean) this.extra;
                // The flag check and the registration happen under the same lock. Code that sets
                // the flag while holding the lock therefore never sees a registration that
                // slipped in after the flag was set. When the flag is already set, skipped is
                // marked instead so the caller can tell nothing was registered.
                synchronized (lock) {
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
                Function itemRequest = (Function) this.target;
                SettableFuture resultSink = (SettableFuture) this.argument;
                String mediaId = (String) this.extra;
                // The request runs on whatever thread runs this task. The sink may complete later,
                // when the returned future does.
                ListenableFuture future = (ListenableFuture) itemRequest.apply(mediaId);
                // A null request (the controller lacks the permission) completes the sink with null.
                if (future != null) {
                    // The transformed future forwards the mapped result to the sink on the calling
                    // thread.
                    ListenableFuture transform = Futures.transform(future,
                            result -> ((LibraryResult) result).resultCode == LibraryResult.RESULT_SUCCESS ? ((LibraryResult) result).value : null,
                            MoreExecutors.directExecutor());
                    // setFuture ties the sink to the transformed future. A failed request
                    // therefore fails the sink instead of yielding null, and cancelling the sink
                    // also cancels the transformed future.
                    resultSink.setFuture(transform);
                } else {
                    resultSink.set(null);
                }
                return;
            case 3:
                // MediaLibrarySessionImpl's subscribe (after MediaLibraryServiceLegacyStub's
                // permission check) is media3-private: target is that step for a controller,
                // given the parent id and the library params.
                kotlin.jvm.functions.Function3 subscribeRequest = (kotlin.jvm.functions.Function3) this.target;
                androidx.media3.session.MediaSession.ControllerInfo subscribingController = (androidx.media3.session.MediaSession.ControllerInfo) this.payload;
                Bundle options = (Bundle) this.argument;
                String parentId = (String) this.extra;
                // The legacy options become library params: the browser-root flags are read from
                // them and the whole bundle is kept as extras. No bundle gives no params.
                MediaLibraryService.LibraryParams params = null;
                if (options != null) {
                    params = new MediaLibraryService.LibraryParams.Builder()
                            .setExtras(options)
                            .setRecent(options.getBoolean(MediaBrowserService.BrowserRoot.EXTRA_RECENT))
                            .setOffline(options.getBoolean(MediaBrowserService.BrowserRoot.EXTRA_OFFLINE))
                            .setSuggested(options.getBoolean(MediaBrowserService.BrowserRoot.EXTRA_SUGGESTED))
                            .build();
                }
                // The parent id is passed through unchanged, and params may be null when no legacy
                // options bundle was given.
                subscribeRequest.invoke(subscribingController, parentId, params);
                return;
            case 4:
                // MediaLibrarySessionImpl is media3-private: target is its removeSubscription for
                // a controller and parent id.
                BiConsumer removeSubscription = (BiConsumer) this.target;
                ListenableFuture resultFuture = (ListenableFuture) this.payload;
                androidx.media3.session.MediaSession.ControllerInfo subscriber = (androidx.media3.session.MediaSession.ControllerInfo) this.argument;
                String subscribedParentId = (String) this.extra;
                // findRecord never waits. A result future that is still pending when this task
                // runs is treated as a missing record and so removes the subscription.
                LibraryResult resultRecord = findRecord(resultFuture);
                // A missing record counts as a failure, as does any result code but success. Either
                // way the subscription of this controller to the parent id is removed. Only a
                // successful record keeps it.
                if (resultRecord == null || resultRecord.resultCode != LibraryResult.RESULT_SUCCESS) {
                    removeSubscription.accept(subscriber, subscribedParentId);
                }
                return;
            case 5:
                MediaNotificationManager mediaNotificationManager = (MediaNotificationManager) this.target;
                Future controllerFuture = (ListenableFuture) this.payload;
                androidx.media3.common.Player.Listener controllerListener = (androidx.media3.common.Player.Listener) this.argument;
                androidx.media3.session.MediaSession notificationSession = (androidx.media3.session.MediaSession) this.extra;
                try {
                    // The zero timeout means the controller future must already be complete. If it
                    // is still pending, get throws TimeoutException and the session is removed
                    // below, just as for a failed connection.
                    MediaController connectedController = (MediaController) controllerFuture.get(0L, TimeUnit.MILLISECONDS);
                    MediaController currentPlayer = mediaNotificationManager.getResultFor(notificationSession);
                    boolean hasPlayableItem = false;
                    // The current player has a playable item when it exists, its timeline is
                    // non-empty, and its state is not idle.
                    if (currentPlayer != null && !currentPlayer.getCurrentTimeline().isEmpty() && currentPlayer.getPlaybackState() != Player.STATE_IDLE) {
                        hasPlayableItem = true;
                    }
                    // MediaControllerListener.onConnected is media3-private; its public effect is
                    // the listener attached below.
                    connectedController.addListener(controllerListener);
                    return;
                } catch (CancellationException canceled) {
                    // Every way of failing to obtain a connected controller (cancelled, failed,
                    // interrupted, or not yet done) removes the session from the service. A
                    // session is never left registered without a controller.
                    mediaNotificationManager.service.removeSession(notificationSession);
                    return;
                } catch (ExecutionException failed) {
                    mediaNotificationManager.service.removeSession(notificationSession);
                    return;
                } catch (InterruptedException interrupted) {
                    mediaNotificationManager.service.removeSession(notificationSession);
                    return;
                } catch (TimeoutException timedOut) {
                    mediaNotificationManager.service.removeSession(notificationSession);
                    return;
                }
            case 6:
                MediaNotificationManager notificationManager = (MediaNotificationManager) this.target;
                MediaController controller = (MediaController) this.payload;
                String action = (String) this.argument;
                Bundle extras = (Bundle) this.extra;
                SessionCommands commands;
                // A disconnected controller is treated as having no commands, so the search
                // below finds nothing and no command is sent.
                if (controller.isConnected()) {
                    commands = controller.getAvailableSessionCommands();
                } else {
                    commands = SessionCommands.EMPTY;
                }
                Iterator commandIterator = commands.commands.iterator();
                while (commandIterator.hasNext()) {
                    // Example: with available commands play, custom like and custom share, and
                    // action share, the loop skips play and like and stops at share.
                    SessionCommand command = (SessionCommand) commandIterator.next();
                    // Only custom commands whose action matches are considered. The first match
                    // wins.
                    if (command.commandCode == SessionCommand.COMMAND_CODE_CUSTOM && command.customAction.equals(action)) {
                        foundCommand = command;
                        break;
                    }
                }
                if (foundCommand != null) {
                    // The commands are read again before sending, because they may have changed
                    // since the first lookup. The command is sent only if the matched one is
                    // still present.
                    if (controller.isConnected()) {
                        commands = controller.getAvailableSessionCommands();
                    } else {
                        commands = SessionCommands.EMPTY;
                    }
                    if (commands.commands.contains(foundCommand)) {
                        // A new SessionCommand is built from the action and the extras slot, so
                        // the extras travel inside the command. The separate args bundle sent with
                        // it is always empty.
                        SessionCommand customCommand = new SessionCommand(action, extras);
                        // When disconnected, an already completed SessionResult future with the
                        // disconnected error is used. The callback therefore still runs and sees
                        // an error instead of never being called.
                        Futures.addCallback(controller.isConnected() ? controller.sendCustomCommand(customCommand, Bundle.EMPTY) : Futures.immediateFuture(new SessionResult(SessionResult.RESULT_ERROR_SESSION_DISCONNECTED)), new FutureCallback() {
                            // Success is ignored. A SessionResult carrying an error code,
                            // including the disconnected one used above, arrives here as a success
                            // and is not logged.
                            @Override
                            public void onSuccess(Object result) {
                            }

                            @Override
                            public void onFailure(Throwable t) {
                                // Only exceptional completion is logged, under the notification
                                // manager's tag, with the action name included so failing commands
                                // can be told apart.
                                androidx.media3.common.util.Log.w("MediaNtfMng", "custom command " + action + " produced an error: " + t.getMessage(), t);
                            }
                        }, MoreExecutors.directExecutor());
                    }
                }
                return;
            case 7:
                // MediaSessionImpl.onConnectOnHandler is media3-private: target is that lookup.
                Function connectLookup = (Function) this.target;
                AtomicReference resultRef = (AtomicReference) this.payload;
                androidx.media3.session.MediaSession.ControllerInfo connectingController = (androidx.media3.session.MediaSession.ControllerInfo) this.argument;
                ConditionVariable completer = (ConditionVariable) this.extra;
                // The result is stored before the condition is opened, so a thread blocked on the
                // condition variable reads the stored value once it wakes. The lookup runs on this
                // task's thread, not the waiter's.
                resultRef.set(connectLookup.apply(connectingController));
                completer.open();
                return;
            case 8:
                // MediaSessionStub's connect (connection state, controller binder, sequenced
                // futures) is private to media3, which runs this step itself; here nothing connects.
                // What media3 does there:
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
                BooleanSupplier releasedCheck = (BooleanSupplier) this.target;
                SettableFuture settableResult = (SettableFuture) this.payload;
                Consumer consumer = (Consumer) this.argument;
                ListenableFuture inputFuture = (ListenableFuture) this.extra;
                // When the session is already released, the consumer is skipped and the result
                // still completes with null. A waiter cannot tell a skipped step from a finished
                // one by the value alone.
                if (releasedCheck.getAsBoolean()) {
                    settableResult.set(null);
                    return;
                }
                // Any Throwable from the consumer, errors included, fails the result future
                // instead of escaping run, so the cause reaches whoever reads settableResult.
                try {
                    consumer.accept(inputFuture);
                    settableResult.set(null);
                    return;
                } catch (Throwable e) {
                    settableResult.setException(e);
                    return;
                }
            case 10:
                // MediaSessionStub's player task for these items (SwitchTask.apply): the session's
                // player gets them unless the session is released.
                androidx.media3.session.MediaSession session = (androidx.media3.session.MediaSession) this.target;
                List list = (List) this.extra;
                // setMediaItems replaces the whole playlist with these items rather than appending
                // them. Nothing is done when the session has no player.
                if (session.getPlayer() != null) {
                    session.getPlayer().setMediaItems(list);
                }
                return;
            case 11:
                List schedulers = (List) this.target;
                WorkGenerationalId workId = (WorkGenerationalId) this.payload;
                Configuration configuration = (Configuration) this.argument;
                WorkDatabase workDatabase = (WorkDatabase) this.extra;
                Iterator schedulerIterator = schedulers.iterator();
                // The work is cancelled in every scheduler, then rescheduled.
                while (schedulerIterator.hasNext()) {
                    Scheduler scheduler = (Scheduler) schedulerIterator.next();
                    // Only the spec id is used for cancelling, so the generation carried in workId
                    // plays no part here.
                    scheduler.cancel(workId.getWorkSpecId());
                }
                // Rescheduling receives the same scheduler list that was just used for cancelling.
                // Which work gets scheduled again is read from the database and configuration, not
                // from workId.
                Schedulers.schedule(configuration, workDatabase, schedulers);
                return;
            case 12:
                // Bridge.callPluginMethod's task: the plugin method runs, and a kept-alive call is
                // saved for later results.
                Bridge bridge = (Bridge) this.target;
                PluginHandle plugin = (PluginHandle) this.payload;
                String methodName = (String) this.argument;
                PluginCall call = (PluginCall) this.extra;
                try {
                    // saveCall is reached only when invoke returns normally, so a call whose
                    // method throws is never kept for later results.
                    plugin.invoke(methodName, call);
                    if (call.isKeptAlive()) {
                        bridge.saveCall(call);
                    }
                } catch (PluginLoadException ex) {
                    // A plugin that fails to load is only logged, and run returns normally. Any
                    // other exception is logged and then rethrown wrapped in a RuntimeException,
                    // which propagates out of run to the thread running this task.
                    com.getcapacitor.Logger.error("Unable to execute plugin method", ex);
                } catch (Exception ex) {
                    com.getcapacitor.Logger.error("Serious error executing plugin", ex);
                    throw new RuntimeException(ex);
                }
                return;
            case 13:
                // DefaultScheduler's fields are private: target is its backend registry, argument
                // its guard (the SQLite event store), and the schedule callback is not at hand.
                BackendRegistry backendRegistry = (BackendRegistry) this.target;
                TransportContext transportContext = (TransportContext) this.payload;
                SynchronizationGuard guard = (SynchronizationGuard) this.argument;
                EventInternal event = (EventInternal) this.extra;
                // Warnings go to the java.util.logging logger named after TransportRuntime.
                Logger logger = Logger.getLogger(TransportRuntime.class.getName());
                try {
                    // The backend is looked up by the context's backend name. An unregistered name
                    // only logs a warning, and the event is dropped.
                    TransportBackend backend = backendRegistry.get(transportContext.getBackendName());
                    if (backend == null) {
                        String message = String.format("Transport backend '%s' is not registered", transportContext.getBackendName());
                        logger.warning(message);
                    } else {
                        // decorate runs outside the guard. Only the hand-off to a SwitchTask of
                        // kind 7, carrying the guard, the context and the decorated event, runs
                        // inside the guard's critical section.
                        EventInternal encoded = backend.decorate(event);
                        guard.runCriticalSection(new SwitchTask(guard, transportContext, encoded, 7));
                    }
                } catch (Exception e) {
                    // Any exception from the lookup, the decoration or the critical section is
                    // logged with its message and swallowed, so run returns normally.
                    logger.warning("Error scheduling event " + e.getMessage());
                }
                return;
            case 14:
                MediaItem mediaItem = (MediaItem) this.target;
                String captionUrl = (String) this.payload;
                String searchText = (String) this.argument;
                CaptionErrorListener captionErrorListener = (CaptionErrorListener) this.extra;
                ArrayList allCues = new ArrayList();
                // The cache is keyed by the raw caption string, so one file reached through two
                // different spellings is parsed and stored twice.
                boolean isCached = mediaItem.cache.containsKey(captionUrl);
                ConcurrentHashMap<String, SubtitleData> cache = mediaItem.cache;
                if (!isCached) {
                    SubtitleData parsed;
                    try {
                        URL url;
                        if (!StringsKt.startsWith(captionUrl, "https://", false) && !StringsKt.startsWith(captionUrl, "http://", false)) {
                            url = new URL("file://" + captionUrl);
                        } else {
                            url = new URL(captionUrl);
                        }
                        parsed = SubtitleParser.parse(url.openStream());
                    } catch (Exception loadError) {
                        // An open or parse failure is posted to the main thread through an
                        // ErrorNotifier built with 0, the same value this case passes to its
                        // result notifier. Nothing is cached, so the next search for this url
                        // tries to load it again.
                        new Handler(Looper.getMainLooper()).post(new ErrorNotifier(loadError, captionErrorListener, 0));
                        return;
                    }
                    List<SubtitleSegment> cues = parsed.cues;
                    allCues.addAll(cues);
                    cache.put(captionUrl, parsed);
                } else if (cache.get(captionUrl) != null) {
                    SubtitleData cached = cache.get(captionUrl);
                    List cachedCues = cached.cues;
                    allCues.addAll(cachedCues);
                }
                ArrayList matchingCues = new ArrayList();
                Iterator cueIterator = allCues.iterator();
                while (cueIterator.hasNext()) {
                    SubtitleSegment cue = (SubtitleSegment) cueIterator.next();
                    if (cue.getText() != null) {
                        String text = cue.getText();
                        Locale locale = Locale.getDefault();
                        String lowerText = text.toLowerCase(locale);
                        // A null search text is replaced before use, so toLowerCase is never
                        // called on null here.
                        String query = "";
                        if (searchText != null) {
                            Locale queryLocale = Locale.getDefault();
                            query = searchText.toLowerCase(queryLocale);
                        }
                        // Matching is a case-insensitive prefix test using the default locale.
                        // Query he matches Hello there but not Say hello.
                        if (StringsKt.startsWith(lowerText, String.valueOf(query), false)) {
                            matchingCues.add(cue);
                        }
                    }
                }
                // Results are posted to the main looper, so the listener is called on the UI
                // thread even though loading and searching ran on this task's thread. The matched
                // cue objects are passed as they are.
                new Handler(Looper.getMainLooper()).post(new SearchResultNotifier(captionErrorListener, matchingCues, 0));
                return;
            case 15:
                // startPlayback reads the four slots itself.
                startPlayback();
                return;
            case 16:
                BaseVdoPlayer player = (BaseVdoPlayer) this.target;
                String subtitlePath = (String) this.payload;
                CaptionErrorListener listener = (CaptionErrorListener) this.argument;
                String searchQuery = (String) this.extra;
                ArrayList loadedCues = new ArrayList();
                ConcurrentHashMap<String, SubtitleData> subtitleCache = player.subtitleCache;
                if (!subtitleCache.containsKey(subtitlePath)) {
                    SubtitleData parsedSubtitles;
                    try {
                        URL subtitleUrl;
                        if (!subtitlePath.contains("https://") && !subtitlePath.contains("http://")) {
                            subtitleUrl = new URL("file://" + subtitlePath);
                        } else {
                            subtitleUrl = new URL(subtitlePath);
                        }
                        parsedSubtitles = SubtitleParser.parse(subtitleUrl.openStream());
                    } catch (Exception loadFailure) {
                        // Load failures here go through an ErrorNotifier built with 1, the same
                        // value this case passes to its result notifier. Nothing is cached on
                        // failure.
                        new Handler(Looper.getMainLooper()).post(new ErrorNotifier(loadFailure, listener, 1));
                        return;
                    }
                    loadedCues.addAll(parsedSubtitles.cues);
                    subtitleCache.put(subtitlePath, parsedSubtitles);
                } else if (subtitleCache.get(subtitlePath) != null) {
                    SubtitleData subtitleData = subtitleCache.get(subtitlePath);
                    if (subtitleData != null) {
                        loadedCues.addAll(subtitleData.cues);
                    }
                }
                ArrayList foundCues = new ArrayList();
                Iterator loadedCueIterator = loadedCues.iterator();
                while (loadedCueIterator.hasNext()) {
                    SubtitleSegment loadedCue = (SubtitleSegment) loadedCueIterator.next();
                    // Matching is a substring test on the lowercased text of both sides, so hello
                    // matches Say Hello. searchQuery must not be null, because toLowerCase is
                    // called on it for every cue that has text.
                    if (loadedCue.getText() != null && loadedCue.getText().toLowerCase().contains(searchQuery.toLowerCase())) {
                        // Each match is wrapped in a new SubtitleSegment built from the cue, so
                        // the listener receives different objects from those held in the cache.
                        foundCues.add(new SubtitleSegment(loadedCue));
                    }
                }
                new Handler(Looper.getMainLooper()).post(new SearchResultNotifier(listener, foundCues, 1));
                return;
            case 17:
                OptionSelectorDialog optionSelectorDialog = (OptionSelectorDialog) this.target;
                String playbackInfo = (String) this.payload;
                String token = (String) this.argument;
                String playerId = (String) this.extra;
                String videoId = null;
                try {
                    // A failed decode is only logged and leaves videoId null. The JWT path below
                    // rejects a null id, while the other path decodes again and fails on its own.
                    videoId = PlayerUtils.decodeVideoId(playbackInfo);
                } catch (UnsupportedEncodingException e) {
                    Log.getStackTraceString(e);
                } catch (JSONException e) {
                    Log.getStackTraceString(e);
                }
                // isActive is cleared before the token check, so it stays false even when that
                // check throws and run returns early.
                optionSelectorDialog.isActive = Boolean.FALSE;
                boolean isJwt;
                try {
                    isJwt = PlayerUtils.isJwtToken(token);
                } catch (Exception e) {
                    Log.e("OptionSelectorDialog", Log.getStackTraceString(e));
                    return;
                }
                CallbackHandler requestCallback = optionSelectorDialog.callback;
                try {
                    // A JWT token is sent with the decoded video id and a token encoded from that
                    // id. Any other token is sent with a freshly decoded id and the original
                    // playbackInfo string.
                    if (isJwt) {
                        if (videoId == null) {
                            throw new IllegalArgumentException("Invalid media id");
                        }
                        VideoRequester videoRequester = new VideoRequester(optionSelectorDialog.requireContext());
                        String videoToken;
                        try {
                            videoToken = PlayerUtils.encodeVideoIdToken(videoId);
                        } catch (UnsupportedEncodingException | JSONException e) {
                            throw new IllegalArgumentException("Invalid videoId");
                        }
                        // The requester's own apiToken and the dialog's callback are passed along,
                        // so the outcome reaches the dialog through that callback.
                        videoRequester.request(token, videoId, videoToken, playerId, videoRequester.apiToken, requestCallback);
                        return;
                    }
                    VideoRequester videoRequester1 = new VideoRequester(optionSelectorDialog.requireContext());
                    String decodedId;
                    try {
                        decodedId = PlayerUtils.decodeVideoId(playbackInfo);
                    } catch (UnsupportedEncodingException | JSONException e) {
                        throw new IllegalArgumentException("Invalid playbackInfo");
                    }
                    videoRequester1.request(token, decodedId, playbackInfo, playerId, videoRequester1.apiToken, requestCallback);
                    return;
                } catch (Exception e) {
                    Log.e("OptionSelectorDialog", Log.getStackTraceString(e));
                    return;
                }
            default:
                VideoRequester requester = (VideoRequester) this.target;
                String metaVideoId = (String) this.payload;
                String metaPlayerId = (String) this.argument;
                String acceptLanguage = (String) this.extra;
                // The base comes from a system property, with a built-in fallback. The video id
                // follows /api/meta/, and a non-empty player id adds /player/ and that id.
                // Example: video v1 and player p2 give base/api/meta/v1/player/p2, while a null or
                // empty player id stops at base/api/meta/v1.
                String metaUrl = System.getProperty("welnevio.platform", "https://dev.ralronia.com") + "/api/meta/" + metaVideoId;
                if (metaPlayerId != null && !metaPlayerId.isEmpty()) {
                    metaUrl = metaUrl + "/player/" + metaPlayerId;
                }
                // The fetch uses the requester's own fetcher and listener, so its results reach
                // whatever listener that requester holds. A new Object is passed as the third
                // argument on every call.
                requester.fetcher.start(metaUrl, acceptLanguage, new Object(), requester.listener);
                return;
        }
    }

    /**
     * Builds a ParsedRequest from the metadata, then creates and loads the stream-specific player,
     * but only while the delegate is in state 2 and still holds the preparer's owner as its
     * session. It returns with no effect when the preparer is released. It reports error 6102
     * through reportError when DASH offline data cannot be read.
     */
    private final void startPlayback() {
        LoadSpecPreparer preparer = (LoadSpecPreparer) this.target;
        StreamType streamType = (StreamType) this.payload;
        String metaJson = (String) this.argument;
        String base64Annotations = (String) this.extra;
        if (!preparer.released) {
            // The session is told the stream protocol only when useCronet is off. A failure there
            // is logged, and preparation continues.
            if (!preparer.useCronet) {
                try {
                    PlaybackSession playbackSession = preparer.metaSession;
                    String protocol = streamType.protocol;
                    if (playbackSession != null) {
                        playbackSession.setTech(protocol);
                    }
                } catch (Exception e) {
                    Log.getStackTraceString(e);
                }
            }
            MetaData metaData = null;
            String integrityCloudId = null;
            // A JSON parse failure is only logged and leaves metaData and integrityCloudId null.
            // Playback still proceeds, using the defaults chosen below.
            try {
                PlayerConfigParser playerConfigParser = new PlayerConfigParser(metaJson);
                PlaybackInfo playbackInfo = preparer.config;
                metaData = playerConfigParser.buildPlayerConfig(playbackInfo.drmKey, playbackInfo.extras, "", null);
                // integrityCloudId is read only when the key is present, so a missing key leaves
                // it null instead of optString's fallback value.
                if (((JSONObject) playerConfigParser.source).has("integrityCloudId")) {
                    integrityCloudId = ((JSONObject) playerConfigParser.source).optString("integrityCloudId");
                }
            } catch (JSONException e) {
                Log.getStackTraceString(e);
            }
            boolean loop = preparer.config.loop;
            PlaybackSnapshot playbackSnapshot = preparer.sourceInfo;
            int startPosition;
            String label;
            TrackInfo[] trackInfos;
            float speed;
            // A snapshot from earlier playback takes priority. Its position (truncated to int),
            // label, tracks, speed and looping flag replace the config's values.
            if (playbackSnapshot != null) {
                startPosition = (int) playbackSnapshot.position;
                label = playbackSnapshot.label;
                trackInfos = playbackSnapshot.tracks;
                speed = playbackSnapshot.speed;
                loop = playbackSnapshot.looping;
            } else {
                // Without a snapshot, playback starts at position 0 with no label or tracks, at
                // speed 1.0, unless the player options ask to keep the speed across sessions.
                speed = 1.0f;
                if (metaData != null) {
                    PlayerConfig details = metaData.playerConfig;
                    Objects.requireNonNull(details);
                    PlayerOptions speedInfo = details.playerOptions;
                    if (speedInfo != null && Boolean.TRUE.equals(speedInfo.conserveSpeedAcrossSession)) {
                        SessionPreferences.getInstance();
                        Context context = preparer.context;
                        float savedSpeed = context.getSharedPreferences(SessionPreferences.NAME, Context.MODE_PRIVATE).getFloat("speed", 1.0f);
                        // Pick the offered speed closest to the saved one
                        Iterator speedIterator = speedInfo.customPlaybackSpeeds.iterator();
                        // The first offered speed is taken unless it is 1023 or more away from the
                        // saved one. A later speed replaces it only when strictly closer, so ties
                        // keep the earlier entry. Example: saved 1.3 with offers 1.0, 1.25 and 1.5
                        // gives 1.25, at distance 0.05. With no offers the speed stays 1.0.
                        double closestDistance = 1023.0d;
                        while (speedIterator.hasNext()) {
                            double offeredSpeed = ((Double) speedIterator.next()).doubleValue();
                            if (Math.abs(offeredSpeed - ((double) savedSpeed)) < closestDistance) {
                                speed = (float) offeredSpeed;
                                closestDistance = Math.abs(offeredSpeed - ((double) savedSpeed));
                            }
                        }
                    }
                }
                startPosition = 0;
                label = null;
                trackInfos = null;
            }
            StreamType dashType = StreamType.DASH;
            String offlineJson;
            // Offline license JSON is read only for DASH when load options are enabled. Without an
            // offline entry it comes from the offline database by DRM key, otherwise from the
            // entry. A JSON, SQLite or state error aborts the start and reports 6102 with the
            // exception's class name and message.
            if (dashType == streamType && preparer.loadOptions.isEnabled()) {
                try {
                    offlineJson = preparer.offlineEntry == null ? LoadSpecPreparer.getOfflineKeyJson(preparer.offlineDatabase, preparer.config.drmKey) : preparer.getOfflineLicenseJson();
                } catch (JSONException | SQLiteException | IllegalStateException e) {
                    Log.getStackTraceString(e);
                    ErrorDetail errorDetail = new ErrorDetail(e.getClass().getSimpleName(), null, -1, e.getMessage());
                    preparer.reportError(new PlaybackError(6102, PlayerErrors.getErrorMessage(6102), errorDetail));
                    return;
                }
            } else {
                offlineJson = null;
            }
            // The last flag is true only for an OPEN_URL stream type.
            ParsedRequest parsedRequest = new ParsedRequest(preparer.config, metaJson, startPosition, label, trackInfos, base64Annotations, offlineJson, preparer.offlineEntry, preparer.loadOptions, speed, loop, preparer.useCronet, preparer.playbackId, integrityCloudId, StreamType.OPEN_URL.equals(streamType));
            PlayerDelegate playerDelegate = preparer.player;
            Object owner = preparer.owner;
            PlaybackSession playbackSession2 = preparer.metaSession;
            // The delegate's thread guard is checked before any of its state is read or changed.
            playerDelegate.threadGuard.check();
            // The delegate's current session is compared by identity with the owner captured by
            // the preparer. A request that completes after the delegate has moved to another
            // session changes nothing.
            if (playerDelegate.state == 2) {
                app.player.PlaybackSession playbackHolder = playerDelegate.mediaSource;
                if (playbackHolder != null && playbackHolder == owner) {
                    playbackHolder.request = parsedRequest;
                    playbackHolder.streamType = streamType;
                    playbackHolder.mediaSource = playbackSession2;
                    // liveState receives the meta session before any player is built, so its
                    // observers see it even when there is no player view.
                    playerDelegate.liveState.setValue(playbackSession2);
                    app.player.PlaybackSession playbackHolder2 = playerDelegate.mediaSource;
                    SecureVideoView secureVideoView = playerDelegate.playerView;
                    // Without a player view no player is built or loaded, yet the playback-state
                    // check below still runs.
                    if (secureVideoView != null) {
                        StreamType streamType3 = playbackHolder2.streamType;
                        // The player class follows the stream type. DASH, HLSE and H6 each get
                        // their own source, and every other type, OPEN_URL included, gets
                        // ExoPlayerHost. All of them share the delegate's context, player, surface
                        // view and the meta session.
                        if (dashType == streamType3) {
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
                        // Every listener already registered on the delegate is attached to the new
                        // player, so listeners added before this player existed still receive its
                        // events.
                        CopyOnWriteArraySet listeners = playerDelegate.listeners;
                        if (listeners != null) {
                            Iterator listenerIterator = listeners.iterator();
                            while (listenerIterator.hasNext()) {
                                baseVdoPlayer.addPlaybackEventListener((PlayerListener) listenerIterator.next());
                            }
                        }
                        BaseVdoPlayer basePlayer = playbackHolder2.player;
                        ParsedRequest request = playbackHolder2.request;
                        // The same request object is stored as both parsedRequest and mediaState.
                        basePlayer.parsedRequest = request;
                        basePlayer.mediaState = request;
                        AdbWatchdog adbWatchdog = basePlayer.adbWatchdog;
                        // A watchdog left on the player is detached and its pending callback
                        // removed before a new one may be created, so the earlier one stops
                        // calling back into the player.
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
                                    // Reads DEBUG from the host app's generated BuildConfig by
                                    // reflection. A missing class or field, or any other
                                    // reflection failure, counts as not debuggable.
                                    debuggable = Class.forName(playerContext.getPackageName() + ".BuildConfig").getField("DEBUG").getBoolean(null);
                                } catch (Exception e) {
                                    debuggable = false;
                                }
                            } else {
                                debuggable = false;
                            }
                            if (!debuggable) {
                                basePlayer.adbWatchdog = new AdbWatchdog(basePlayer.context);
                                // When the adb_enabled global setting is on, the player goes to
                                // onAdbEnabled instead of loading; otherwise it loads the request.
                                // Either way the new watchdog then targets this player and first
                                // runs 3000 ms later.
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
                    // The view is told about initialization only when the player is buffering or
                    // ready. The flag passed in comes from the binding's own state source.
                    if (playerDelegate.player.getPlaybackState() == Player.STATE_READY || playerDelegate.player.getPlaybackState() == Player.STATE_BUFFERING) {
                        app.dispatch.PlayerController playerBinding = playerDelegate.playerController;
                        if (playerBinding != null) {
                            VdoPlayerView vdoPlayerView = playerBinding.view;
                            androidx.media3.common.Player playerStateSource = playerBinding.stateSource;
                            vdoPlayerView.notifyInitialized(playerStateSource.getPlaybackState() == Player.STATE_READY || playerStateSource.getPlaybackState() == Player.STATE_BUFFERING);
                        }
                    }
                }
            }
        }
    }

    /** The finished future's library result, or null when it is not done, failed or was cancelled. */
    private static LibraryResult findRecord(ListenableFuture future) {
        // isDone is checked first, so the get below never blocks the thread running the task.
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
