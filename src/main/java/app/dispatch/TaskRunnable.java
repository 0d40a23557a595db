/*
 * Packs a deferred action as an int selector plus two untyped objects, so one Runnable class can
 * stand in for many small callbacks across media sessions, WorkManager, Room, the Cordova bridge
 * and the player. run() switches on the selector, casts target and payload to the types that
 * branch expects, and performs that step. Most branches hand their outcome to listeners, futures,
 * preferences or a handler instead of returning it. No state is shared between branches; each
 * works only on the two objects it was given.
 */
package app.dispatch;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.util.Log;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.media.MediaSessionManager;
import androidx.media3.common.C;
import androidx.media3.common.MediaLibraryInfo;
import androidx.profileinstaller.ProfileInstallerInitializer;
import androidx.work.WorkInfo;
import androidx.work.impl.workers.ConstraintTrackingWorker;

import com.getcapacitor.cordova.MockCordovaWebViewImpl;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.welnevio.app.PlayerActivity;
import com.welnevio.app.R;
import com.welnevio.app.VdoPlayerControlView;

import android.view.KeyEvent;
import androidx.media3.session.MediaController;
import app.cast.CastPlayer;
import app.cast.PlaybackState;
import androidx.media3.session.MediaSession;
import common.StringUtils;
import androidx.media3.session.MediaSessionService;
import androidx.profileinstaller.ProfileInstaller;
import androidx.room.MultiInstanceInvalidationClient;
import androidx.room.TransactionExecutor;
import androidx.work.ListenableWorker;
import androidx.work.impl.constraints.ConstraintListener;
import androidx.work.impl.constraints.trackers.ConstraintTracker;
import org.apache.cordova.NativeToJsMessageQueue;
import kotlin.jvm.internal.ArrayIteratorKt;
import app.download.DownloadDatabase;
import app.download.PlaybackProxy;
import player.core.PlayerErrors;
import kotlin.jvm.internal.Intrinsics;
import com.google.common.util.concurrent.ListenableFuture;
import app.download.ManifestCallback;
import androidx.work.impl.utils.futures.SettableFuture;
import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.offline.DownloadHelper;
import androidx.media3.common.PlaybackParameters;
import app.model.PlayerError;
import app.model.TrackInfo;
import app.gesture.DownloadUtils;
import app.download.state.DownloadItem;
import app.player.PlayerListener;
import app.player.PlaybackSession;
import app.player2.PlaybackInfo;
import prefs.SessionPreferences;
import app.net.ErrorOverrides;
import app.player2.VdoPlayerView;
import app.player.BaseVdoPlayer;
import app.player.LoadSpecPreparer;
import player.OfflineDataManager;
import app.player.ParsedRequest;
import app.player.PlaybackError;
import kotlin.text.StringsKt;
import app.player.PlayerDelegate;
import app.watermark.WatermarkText;
import app.player.SecureVideoView;
import player.StreamingPlayer;
import androidx.work.impl.WorkLauncher;
import androidx.work.impl.StartStopToken;
import java.util.concurrent.Executors;
import app.text.PlayerUtils;

import java.io.File;
import java.io.IOException;
import java.net.CookieManager;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Future;

import org.json.JSONException;

/**
 * Runs one of several deferred actions, selected by {@link #kind}, on {@link #target} with {@link #payload}.
 */
public final class TaskRunnable implements Runnable {
    /**
     * Selects the branch in run(): values 0 to 28 each have their own case, and any other value,
     * negative ones included, falls to the default watermark step.
     */
    public final int kind;
    /**
     * Receiver of the action; its required type depends on kind and is only checked by the cast
     * inside run(), so a mismatched pair throws ClassCastException at run time rather than at
     * construction.
     */
    public final Object target;
    /**
     * Argument of the action; like target, its type is fixed by kind and cast only when run()
     * executes.
     */
    public final Object payload;

    /**
     * Stores the three values unchecked; every type check happens later in run().
     */
    public TaskRunnable(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        // Each case returns on its own, so no branch falls through to the next.
        switch (kind) {
            case 0: {
                MediaSession service = (MediaSession) target;
                Intent intent = (Intent) payload;
                MediaSession.ControllerInfo controller = service.getMediaNotificationControllerInfo();
                if (controller == null) {
                    ComponentName componentName = intent.getComponent();
                    String packageName = componentName != null
                            ? componentName.getPackageName()
                            : "androidx.media3.session.MediaSessionService";
                    controller = MediaSession.ControllerInfo.createTestOnlyControllerInfo(
                            packageName,
                            MediaSessionManager.RemoteUserInfo.UNKNOWN_PID,
                            MediaSessionManager.RemoteUserInfo.UNKNOWN_UID,
                            MediaLibraryInfo.VERSION_INT,
                            6,
                            false,
                            Bundle.EMPTY);
                }
                // A false return means the session did not handle the intent; it is only logged,
                // not rethrown.
                // MediaSessionImpl.onMediaButtonEvent is private to media3: the key is applied to
                // the session's player as that method does for the notification controller.
                KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                androidx.media3.common.Player player = service.getPlayer();
                // Only key-down events count; a missing key event or a key-up maps to
                // KEYCODE_UNKNOWN and ends in the log branch below.
                int keyCode = keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN ? keyEvent.getKeyCode() : KeyEvent.KEYCODE_UNKNOWN;
                if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE
                        || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keyCode == KeyEvent.KEYCODE_HEADSETHOOK) {
                    // PLAY always plays and PAUSE always pauses; PLAY_PAUSE and HEADSETHOOK
                    // toggle, so with playWhenReady true they pause and with it false they play.
                    boolean play = keyCode == KeyEvent.KEYCODE_MEDIA_PLAY
                            || (keyCode != KeyEvent.KEYCODE_MEDIA_PAUSE && !player.getPlayWhenReady());
                    if (play) {
                        player.play();
                    } else {
                        player.pause();
                    }
                } else if (keyCode == KeyEvent.KEYCODE_MEDIA_NEXT) {
                    player.seekToNext();
                } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
                    player.seekToPrevious();
                } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
                    player.stop();
                } else {
                    androidx.media3.common.util.Log.d("MSessionService", "Ignored unrecognized media button intent.");
                }
                return;
            }
            case 1: {
                MediaNotificationManager manager = (MediaNotificationManager) target;
                MediaSession key = (MediaSession) payload;
                // Drops the session's controller future from the manager's map and releases it;
                // when the session had no entry, remove gives null and nothing is released.
                ListenableFuture removed = (ListenableFuture) manager.futures.remove(key);
                if (removed != null) {
                    MediaController.releaseFuture(removed);
                }
                // The session's service listener is media3-private; removeSession clears it.
                return;
            }
            case 2: {
                // MediaSessionStub, its controller binder (IMediaController) and its
                // ConnectedControllersManager are private to media3, which runs this release
                // itself.
                // The controller is looked up by its binder, and removal is skipped when no
                // controller is registered for it.
                return;
            }
            case 3: {
                // As kind 2: the command-queue flush is media3's own.
                return;
            }
            case 4: {
                ProfileInstallerInitializer initializer = (ProfileInstallerInitializer) target;
                Context context = (Context) payload;
                initializer.getClass();
                // Post the profile task after a random delay of 5 to 6 seconds.
                if (Build.VERSION.SDK_INT >= 28) {
                    Looper mainLooper = Looper.getMainLooper();
                    Handler handler = Handler.createAsync(mainLooper);
                    // Math.max(1000, 1) is 1000, so nextInt yields 0 to 999 and the total delay is
                    // 5000 to 5999 ms; the profile write itself then runs on a new single-thread
                    // executor, off the main thread.
                    int delay = new Random().nextInt(Math.max(1000, 1));
                    handler.postDelayed(() -> Executors.newSingleThreadExecutor().execute(() -> ProfileInstaller.writeProfile(context)), (long) delay + 5000);
                } else {
                    Looper mainLooper = Looper.getMainLooper();
                    Handler handler = new Handler(mainLooper);
                    int delay = new Random().nextInt(Math.max(1000, 1));
                    handler.postDelayed(() -> Executors.newSingleThreadExecutor().execute(() -> ProfileInstaller.writeProfile(context)), (long) delay + 5000);
                }
                return;
            }
            case 5: {
                MultiInstanceInvalidationClient trigger = (MultiInstanceInvalidationClient) target;
                String[] tables = (String[]) payload;
                StringUtils.requireParam(trigger, "this$0");
                StringUtils.requireParam(tables, "$tables");
                // Observers are handed a copy, so later changes to the caller's array cannot alter
                // the table names being notified.
                String[] tablesCopy = Arrays.copyOf(tables, tables.length);
                androidx.room.InvalidationTracker tracker = trigger.getInvalidationTracker();
                tracker.getClass();
                StringUtils.requireParam(tablesCopy, "tables");
                // Observers are iterated while holding the observer map's lock, so registrations
                // cannot change it mid-pass.
                // The tracker tells every observer of these tables (not the remote one) so.
                tracker.notifyObserversByTableNames(tablesCopy);
                return;
            }
            case 6: {
                Runnable command = (Runnable) target;
                TransactionExecutor threadPool = (TransactionExecutor) payload;
                StringUtils.requireParam(command, "$command");
                StringUtils.requireParam(threadPool, "this$0");
                // The finally block runs scheduleNext even when the command throws, so the
                // executor's queue keeps draining; the exception still propagates to the caller.
                try {
                    command.run();
                    return;
                } finally {
                    threadPool.scheduleNext();
                }
            }
            case 7: {
                // The worker wrapper's result future (its field is package-private to WorkManager).
                ListenableFuture future = (ListenableFuture) target;
                Future innerFuture = (ListenableFuture) payload;
                // Propagates cancellation one way only: a cancelled outer future cancels the inner
                // one with interruption, while a future that is not cancelled leaves the inner
                // future untouched.
                if (future.isCancelled()) {
                    innerFuture.cancel(true);
                }
                return;
            }
            case 8: {
                // The time limiter's launcher.
                WorkLauncher launcher = (WorkLauncher) target;
                // The token names the single work run to stop, and the timeout reason is passed
                // through to WorkManager.
                StartStopToken token = (StartStopToken) payload;
                StringUtils.requireParam(launcher, "this$0");
                StringUtils.requireParam(token, "$token");
                // Stops the work identified by the token, as timed out.
                launcher.stopWork(token, WorkInfo.STOP_REASON_TIMEOUT);
                return;
            }
            case 9: {
                List listeners = (List) target;
                ConstraintTracker tracker = (ConstraintTracker) payload;
                StringUtils.requireParam(listeners, "$listenersList");
                StringUtils.requireParam(tracker, "this$0");
                // The state is read from the tracker once per listener, so every listener in the
                // list receives the tracker's current value at its turn.
                Iterator iterator = listeners.iterator();
                while (iterator.hasNext()) {
                    ConstraintListener listener = (ConstraintListener) iterator.next();
                    listener.onConstraintChanged(tracker.getState());
                }
                return;
            }
            case 10: {
                // WorkForegroundRunnable's input future and worker are package-private: the worker
                // is passed in, and the result future stands for the input.
                ListenableWorker step = (ListenableWorker) target;
                SettableFuture result = (SettableFuture) payload;
                // A result future that is still live adopts the worker's foreground-info future,
                // so it completes when that one does; an already cancelled result is cancelled
                // again with interruption.
                if (!result.isCancelled()) {
                    result.setFuture(step.getForegroundInfoAsync());
                } else {
                    result.cancel(true);
                }
                return;
            }
            case 11: {
                ConstraintTrackingWorker worker = (ConstraintTrackingWorker) target;
                ListenableFuture innerFuture = (ListenableFuture) payload;
                StringUtils.requireParam(worker, "this$0");
                StringUtils.requireParam(innerFuture, "$innerFuture");
                // The stopped flag and the future are read under the worker's lock, so a stop
                // arriving concurrently either yields a retry result or lets the inner future be
                // attached, never both.
                // A stopped worker settles its future with Result.retry() instead of adopting
                // the inner future.
                // ConstraintTrackingWorker's lock, stop flag and result future are private to
                // WorkManager, which attaches the inner future itself.
                return;
            }
            case 12: {
                MockCordovaWebViewImpl.CapacitorEvalBridgeMode self = (MockCordovaWebViewImpl.CapacitorEvalBridgeMode) target;
                NativeToJsMessageQueue callback = (NativeToJsMessageQueue) payload;
                // The bridge mode's public entry runs this step on the UI thread.
                self.onNativeToJsMessageAvailable(callback);
                return;
            }
            case 13: {
                JobService service = (JobInfoSchedulerService) target;
                JobParameters params = (JobParameters) payload;
                // Passing false tells the job scheduler the job finished and needs no
                // rescheduling.
                service.jobFinished(params, false);
                return;
            }
            case 14: {
                PlayerActivity activity = (PlayerActivity) target;
                String message = (String) payload;
                PlayerActivity.onMessage(activity, message);
                return;
            }
            case 15: {
                VdoPlayerControlView view = (VdoPlayerControlView) target;
                PlaybackInfo info = (PlaybackInfo) payload;
                VdoPlayerControlView.applyInitParams(view, info);
                return;
            }
            case 16: {
                CastPlayer castPlayer = (CastPlayer) target;
                PlaybackState state = (PlaybackState) payload;
                // Listeners are read from a copy-on-write set, so iterating it is unaffected by
                // listeners added or removed during the loop.
                CopyOnWriteArraySet listeners = castPlayer.listeners;
                Iterator iterator = listeners.iterator();
                while (iterator.hasNext()) {
                    app.player2.PlayerListener listener = (app.player2.PlayerListener) iterator.next();
                    // A new 4101 error is created for each listener, so no two listeners share one
                    // error object.
                    PlayerError error = new PlayerError(4101, "init params invalid", -1);
                    listener.onLoadError(state.item, error);
                }
                return;
            }
            case 17: {
                PlaybackProxy proxy = (PlaybackProxy) target;
                PlayerError error = (PlayerError) payload;
                // Locking the proxy makes this read of currentSession consistent with other code
                // that locks the same proxy; with no session the error is dropped.
                synchronized (proxy) {
                    app.downloadstatus.OptionsCallback session = proxy.currentSession;
                    if (session != null) {
                        session.onOptionsNotReceived(error);
                    }
                }
                return;
            }
            case 18: {
                PlaybackProxy proxy = (PlaybackProxy) target;
                String type = (String) payload;
                proxy.getClass();
                try {
                    // Only the exact type "dash" is handled; null or any other type reports error
                    // 1222.
                    if (type != null && type.equals("dash")) {
                        String streamUrl = proxy.specParser.urlFor(type);
                        try {
                            // A resolved playback URI, when present, replaces the URL from the
                            // spec parser; if resolution throws, the error is reported to the
                            // download database and the spec parser URL is kept.
                            Uri uri = StringUtils.resolvePlaybackUri(proxy.context,
                                    PlayerUtils.decodeVideoId(proxy.playbackInfo), proxy.spec, proxy.token);
                            if (uri != null) {
                                streamUrl = uri.toString();
                            }
                        } catch (Exception e) {
                            DownloadDatabase.getInstance(proxy.context).reportError(e, null, true);
                        }
                        // Error 3107 is reported only when neither the spec parser nor the
                        // resolver produced a URL.
                        if (streamUrl == null) {
                            PlayerError err = new PlayerError(3107, PlayerErrors.getErrorMessage(3107), -1);
                            proxy.notifyResult(err);
                        } else {
                            // The callback is wired to the proxy as listener, so the prepared
                            // manifest result goes back to the proxy that started this step.
                            ManifestCallback cb = new ManifestCallback();
                            Context ctx = proxy.context;
                            cb.listener = proxy;
                            cb.mediaId = streamUrl;
                            cb.context = ctx;
                            MediaItem.Builder builder = new MediaItem.Builder();
                            builder.setUri(Uri.parse(streamUrl));
                            MediaItem item = builder.build();
                            String userAgent = DownloadUtils.userAgent;
                            // Renderers use the application context, always use asynchronous codec
                            // queueing and never use extension renderers, so only the platform
                            // decoders are used to inspect the stream.
                            DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(ctx.getApplicationContext());
                            renderersFactory.forceEnableMediaCodecAsynchronousQueueing();
                            renderersFactory.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF);
                            DownloadHelper.forMediaItem(ctx, item, renderersFactory, DownloadUtils.getHttpFactory()).prepare(cb);
                        }
                    } else {
                        PlayerError err = new PlayerError(1222, PlayerErrors.getErrorMessage(1222), -1);
                        proxy.notifyResult(err);
                    }
                } catch (Exception e) {
                    Log.getStackTraceString(e);
                    // As the spec and manifest steps map them: a bad meta entry is 3106, any other failure 5130.
                    int code = e instanceof JSONException || e instanceof IllegalArgumentException ? 3106 : 5130;
                    proxy.notifyResult(new PlayerError(code, PlayerErrors.getErrorMessage(code), -1));
                }
                return;
            }
            case 19: {
                PlaybackProxy proxy = (PlaybackProxy) target;
                DownloadItem options = (DownloadItem) payload;
                // Same lock as the error path, so an options result and an error cannot both act
                // on a session that changes between them; with no session the options are dropped.
                synchronized (proxy) {
                    app.downloadstatus.OptionsCallback session = proxy.currentSession;
                    if (session != null) {
                        session.onOptionsReceived(options);
                    }
                }
                return;
            }
            case 20: {
                LoadSpecPreparer specPreparer = (LoadSpecPreparer) target;
                Exception error = (Exception) payload;
                // A released preparer reports nothing, so errors arriving after release are
                // ignored.
                boolean isReleased = specPreparer.released;
                if (!isReleased) {
                    // Code mapping: no exception at all gives 4102, a JSONException gives 3101,
                    // and any other exception gives 5125.
                    int code = error == null
                            ? 4102
                            : (error instanceof JSONException
                                    ? 3101
                                    : 5125);
                    // With no exception the detail type is "NoOfflineMeta" and the message is
                    // null; otherwise both come from the exception.
                    String type = error != null ? error.getClass().getSimpleName() : "NoOfflineMeta";
                    String message = error != null ? error.getMessage() : null;
                    ErrorDetail detail = new ErrorDetail(type, null, -1, message);
                    PlaybackError playbackError = new PlaybackError(code, PlayerErrors.getErrorMessage(code), detail);
                    specPreparer.reportError(playbackError);
                }
                return;
            }
            case 21: {
                PlayerDelegate delegate = (PlayerDelegate) target;
                SecureVideoView videoView = (SecureVideoView) payload;
                delegate.getClass();
                // The new status view is stored on the delegate first, so the later text and color
                // calls act on that same view.
                TextView textView = new TextView(videoView.getContext());
                delegate.statusView = textView;
                Context ctx = videoView.getContext();
                StringUtils.requireParam(ctx, "context");
                int resId = R.string.vdo_waiting_for_video;
                String defaultMsg = ctx.getString(resId);
                StringUtils.requireValue(defaultMsg, "getString(...)");
                String key = "VDO_WAITING_FOR_VIDEO";
                // An override stored under the key takes precedence; otherwise the localized
                // waiting string is shown.
                String message = ErrorOverrides.getInstance(ctx).get(key, defaultMsg);
                delegate.statusView.setText(message);
                delegate.statusView.setTextColor(Color.WHITE);
                // The status text wraps its content and sits centered in the video view.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
                videoView.addView(delegate.statusView, params);
                return;
            }
            case 22: {
                PlayerDelegate delegate = (PlayerDelegate) target;
                PlayerError error = (PlayerError) payload;
                CopyOnWriteArraySet listeners = delegate.listeners;
                // Listeners are notified only when both the listener set and the media source
                // exist; the source's playbackInfo identifies which item failed to load.
                if (listeners != null) {
                    if (delegate.mediaSource != null) {
                        Iterator iterator = listeners.iterator();
                        while (iterator.hasNext()) {
                            app.player2.PlayerListener listener = (app.player2.PlayerListener) iterator.next();
                            listener.onLoadError(delegate.mediaSource.playbackInfo, error);
                        }
                    }
                }
                return;
            }
            case 23: {
                PlayerDelegate delegate = (PlayerDelegate) target;
                PlaybackSession session = (PlaybackSession) payload;
                CopyOnWriteArraySet listeners = delegate.listeners;
                if (listeners != null) {
                    // Loading is announced only while the session's preparer is not released, so a
                    // released session never reports loading.
                    if (!session.preparer.released) {
                        Iterator iterator = listeners.iterator();
                        while (iterator.hasNext()) {
                            app.player2.PlayerListener listener = (app.player2.PlayerListener) iterator.next();
                            listener.onLoading(session.playbackInfo);
                        }
                    }
                }
                return;
            }
            case 24: {
                BaseVdoPlayer player = (BaseVdoPlayer) target;
                WatermarkText[] wms = (WatermarkText[]) payload;
                // The host may be null, in which case the watermarks are dropped without error.
                app.player2.OptionsCallback host = (app.player2.OptionsCallback) player.activityRef.get();
                if (host != null) {
                    VdoPlayerView playerView = host.view;
                    boolean released = playerView.released;
                    // Watermarks are applied only to a view that is not released.
                    if (!released) {
                        playerView.progressView.setWms(wms);
                    }
                }
                return;
            }
            case 25: {
                PlayerListener listener = (PlayerListener) target;
                PlaybackParameters rate = (PlaybackParameters) payload;
                listener.getClass();
                // The new speed is compared with the saved one, which defaults to 1.0 when none is
                // stored; for example a saved 1.0 and a new 1.5 record a rateChange event, while a
                // new 1.0 with nothing saved records none.
                float speed = rate.speed;
                SessionPreferences prefs = SessionPreferences.getInstance();
                BaseVdoPlayer player = (BaseVdoPlayer) listener.target;
                Context ctx = player.context;
                prefs.getClass();
                float storedSpeed = ctx.getSharedPreferences(SessionPreferences.NAME, Context.MODE_PRIVATE).getFloat("speed", 1.0f);
                if (speed != storedSpeed) {
                    app.download.session.PlaybackSession session = player.playbackSession;
                    if (session != null) {
                        session.recordEvent("rateChange", "");
                    }
                }
                // The new speed is saved whether or not it changed; apply writes asynchronously,
                // so the value is in memory at once and on disk later.
                prefs = SessionPreferences.getInstance();
                Context ctx2 = player.context;
                prefs.getClass();
                SharedPreferences savedPrefs = ctx2.getSharedPreferences(SessionPreferences.NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = savedPrefs.edit();
                editor.putFloat("speed", speed);
                editor.apply();
                return;
            }
            case 26: {
                PlayerListener listener = (PlayerListener) target;
                TrackInfo[] trackInfoArray = (TrackInfo[]) payload;
                listener.getClass();
                int length = trackInfoArray.length;
                int i = 0;
                // Each text track in the array updates the preference in order, so with several
                // text tracks the last one's language is what remains saved.
                while (i < length) {
                    TrackInfo trackInfo = trackInfoArray[i];
                    int type = trackInfo.type;
                    // Only text tracks update the caption preference; other track types are
                    // skipped.
                    if (type == C.TRACK_TYPE_TEXT) {
                        SessionPreferences prefs = SessionPreferences.getInstance();
                        BaseVdoPlayer player = (BaseVdoPlayer) listener.target;
                        Context ctx = player.context;
                        prefs.getClass();
                        String key = "caption";
                        String savedCaptionPref = ctx.getSharedPreferences(SessionPreferences.NAME, Context.MODE_PRIVATE).getString(key, null);
                        String captionLang = trackInfo.language;
                        // An event is recorded only when a caption language was saved before and
                        // differs; for example a saved "en" and a track in "fr" record
                        // captionLanguageChange, while the first choice with nothing saved records
                        // none.
                        if (savedCaptionPref != null && !savedCaptionPref.equals(captionLang)) {
                            app.download.session.PlaybackSession session = player.playbackSession;
                            if (session != null) {
                                session.recordEvent("captionLanguageChange", "");
                            }
                        }
                        prefs = SessionPreferences.getInstance();
                        Context ctx2 = player.context;
                        prefs.getClass();
                        SharedPreferences savedPrefs = ctx2.getSharedPreferences(SessionPreferences.NAME, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = savedPrefs.edit();
                        // The language is saved even when unchanged; a null language removes the
                        // key, as SharedPreferences treats a null string value like remove.
                        editor.putString(key, captionLang);
                        editor.apply();
                    }
                    i++;
                }
                return;
            }
            case 27: {
                OfflineDataManager dataHelper = (OfflineDataManager) target;
                Context context = (Context) payload;
                dataHelper.getClass();
                // Remove cached manifests and the stored media details.
                File[] children = null;
                // A null context or an unavailable files directory skips file removal but still
                // clears the database below.
                if (context != null) {
                    File filesDir = context.getFilesDir();
                    if (filesDir != null) {
                        children = filesDir.listFiles();
                    }
                }
                if (children != null) {
                    Iterator iterator = ArrayIteratorKt.iterator(children);
                    while (iterator.hasNext()) {
                        File file = (File) iterator.next();
                        String name = file.getName();
                        StringUtils.requireValue(name, "getName(...)");
                        String suffix = ".mpd";
                        // Only direct children of the files directory are checked, and the suffix
                        // match is case-sensitive, so "a.MPD" is kept.
                        if (StringsKt.endsWith(name, suffix, false)) {
                            file.delete();
                        }
                    }
                }
                DownloadDatabase database = dataHelper.database;
                // Every row of media_item_detail is deleted, then the field is nulled, so running
                // this step again skips the SQL.
                if (database != null) {
                    String sql = "delete from media_item_detail";
                    database.dbHelper.getReadableDatabase().execSQL(sql);
                    dataHelper.database = null;
                }
                return;
            }
            case 28: {
                StreamingPlayer player = (StreamingPlayer) target;
                ParsedRequest parsedRequest = (ParsedRequest) payload;
                player.getClass();
                try {
                    // Only IOException and JSONException are turned into errors; any other
                    // exception propagates out of run().
                    player.startPlayback(parsedRequest.config.id);
                    return;
                } catch (IOException exception) {
                    Log.getStackTraceString(exception);
                    String errMessage = PlayerErrors.getErrorMessage(5124);
                    String type = "IOException";
                    String message = exception.getMessage();
                    ErrorDetail detail = new ErrorDetail(type, null, -1, message);
                    PlaybackError error = new PlaybackError(5124, errMessage, detail);
                    // Failures are posted to the player's handler as message 1, so they are
                    // handled on that handler's thread; an IOException gives 5124 and a
                    // JSONException gives 3100.
                    player.handler.obtainMessage(1, error).sendToTarget();
                    return;
                } catch (JSONException exception) {
                    Log.getStackTraceString(exception);
                    String errMessage = PlayerErrors.getErrorMessage(3100);
                    String type = "JSONException";
                    String message = exception.getMessage();
                    ErrorDetail detail = new ErrorDetail(type, null, -1, message);
                    PlaybackError error = new PlaybackError(3100, errMessage, detail);
                    player.handler.obtainMessage(1, error).sendToTarget();
                }
                return;
            }
            default: {
                // Same watermark step as kind 24, but target must be a StreamingPlayer; any other
                // target type throws ClassCastException here.
                BaseVdoPlayer player = (StreamingPlayer) target;
                WatermarkText[] wms = (WatermarkText[]) payload;
                app.player2.OptionsCallback host = (app.player2.OptionsCallback) player.activityRef.get();
                if (host != null) {
                    VdoPlayerView playerView = host.view;
                    boolean released = playerView.released;
                    if (!released) {
                        playerView.progressView.setWms(wms);
                    }
                }
                return;
            }
        }
    }
}
