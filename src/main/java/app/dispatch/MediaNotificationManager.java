/*
 * Keeps a media session service's notification and foreground state in step with its sessions'
 * players. postNotification records the notification and attaches the session token. It then
 * either promotes the service to the foreground, or posts the notification and calls
 * stopForegroundIfIdle, which leaves the foreground only when no session's controller is active.
 * isActive reads each controller through getResultFor, which yields null until that session's
 * future in the futures map completes.
 */
package app.dispatch;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.media.session.MediaSession;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.media3.common.Player;
import androidx.media3.common.util.Util;
import androidx.media3.session.MediaController;
import androidx.media3.session.MediaNotification;
import androidx.media3.session.MediaSessionService;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;

public final class MediaNotificationManager {
    public final MediaSessionService service;
    public final MediaNotification.Provider controller;
    public final MediaNotification.ActionFactory callbacks;
    public final NotificationManagerCompat notificationManager;
    public final Executor mainThreadExecutor;
    public final Intent serviceIntent;
    /**
     * Maps each session to a ListenableFuture of its MediaController; getResultFor casts the
     * values, so only such futures may be stored.
     */
    public final HashMap futures;

    public MediaNotification currentNotification;
    public int notificationVersion;

    public boolean foreground;

    public MediaNotificationManager(MediaSessionService service, MediaNotification.Provider controller, MediaNotification.ActionFactory callbacks) {
        this.service = service;
        this.controller = controller;
        this.callbacks = callbacks;
        this.notificationManager = NotificationManagerCompat.from(service);
        Handler handler = new Handler(Looper.getMainLooper());
        // Util.postOrRun runs the task inline when already on the main looper and posts it
        // otherwise, so every task given to this executor runs on the main thread.
        this.mainThreadExecutor = runnable -> Util.postOrRun(handler, runnable);
        this.serviceIntent = new Intent(service, service.getClass());
        this.futures = new HashMap();
        this.foreground = false;
    }

    /**
     * A missing or still pending future gives null, and a future that failed is rethrown as
     * IllegalStateException.
     */
    public final MediaController getResultFor(androidx.media3.session.MediaSession controllerInfo) {
        Future future = (ListenableFuture) futures.get(controllerInfo);
        if (future != null && future.isDone()) {
            try {
                return (MediaController) Futures.getDone(future);
            } catch (ExecutionException e) {
                throw new IllegalStateException(e);
            }
        }
        return null;
    }

    public final void stopForegroundIfIdle(boolean removeNotification) {
        // getSessions copies the sessions under the service's own lock, so the checks below run
        // without holding it.
        ArrayList controllers = new ArrayList(service.getSessions());
        for (int i = 0; i < controllers.size(); i++) {
            // One active session is enough to keep the service in the foreground, so the method
            // returns without touching the notification.
            if (isActive((androidx.media3.session.MediaSession) controllers.get(i), false)) {
                return;
            }
        }
        if (Util.SDK_INT >= 24) {
            service.stopForeground(removeNotification ? Service.STOP_FOREGROUND_REMOVE : Service.STOP_FOREGROUND_DETACH);
        } else {
            // Below API 21 the boolean form gets true even when removeNotification is false, so
            // there the notification is always removed.
            service.stopForeground(
                    removeNotification || Util.SDK_INT < 21);
        }
        this.foreground = false;
        // Cancelling by the stored id clears the shown notification; the version is increased and
        // currentNotification dropped so later calls see that none is shown.
        if (removeNotification && currentNotification != null) {
            notificationManager.cancel(currentNotification.notificationId);
            this.notificationVersion++;
            this.currentNotification = null;
        }
    }

    public final boolean isActive(androidx.media3.session.MediaSession controllerInfo, boolean onlyWhilePlaying) {
        MediaController result = getResultFor(controllerInfo);
        // A player counts as active when buffering or ready, and also playWhenReady unless
        // onlyWhilePlaying is set.
        return result != null
                && (result.getPlayWhenReady() || onlyWhilePlaying)
                && (result.getPlaybackState() == Player.STATE_READY || result.getPlaybackState() == Player.STATE_BUFFERING);
    }


    public final void postNotification(
            androidx.media3.session.MediaSession controllerInfo, MediaNotification notification, boolean startInForegroundRequired) {
        // From API 21 the session's platform token is put in the notification extras under
        // EXTRA_MEDIA_SESSION.
        if (Util.SDK_INT >= 21) {
            MediaSession.Token token = controllerInfo.getPlatformToken();
            notification.notification.extras.putParcelable(
                    Notification.EXTRA_MEDIA_SESSION, token);
        }
        this.currentNotification = notification;
        if (startInForegroundRequired) {
            // The service is started before it is promoted; from API 29 the media-playback
            // foreground type is passed with the notification.
            ContextCompat.startForegroundService(service, serviceIntent);
            int id = notification.notificationId;
            Notification platformNotification = notification.notification;
            if (Util.SDK_INT >= 29) {
                Util.setForegroundServiceNotification(service, id, platformNotification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK, "mediaPlayback");
            } else {
                service.startForeground(id, platformNotification);
            }
            this.foreground = true;
        } else {
            notificationManager.notify(notification.notificationId, notification.notification);
            // Posting outside the foreground still calls stopForegroundIfIdle(false), which
            // detaches a shown notification once every session is idle.
            this.stopForegroundIfIdle(false);
        }
    }
}
