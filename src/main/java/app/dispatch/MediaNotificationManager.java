package app.dispatch;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.media.session.MediaSession;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationManagerCompat;

import app.compat.ServiceStarter;
import app.concurrent.HandlerExecutor;
import app.futures.ResultFuture;
import app.notification.NotificationHolder;
import app.text.StringUtils;
import app.util.AppUtil;
import app.util.ServiceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * Keeps the media notification posted and switches the service in and out of foreground as
 * sessions start and stop playing.
 */
public final class MediaNotificationManager {
    public final PlaybackService service;
    public final NotificationController controller;
    public final NotificationCallbacks callbacks;
    public final NotificationManagerCompat notificationManager;
    public final HandlerExecutor mainThreadExecutor;
    public final Intent serviceIntent;
    public final HashMap futures;

    public NotificationHolder currentNotification;
    public int notificationVersion;

    public boolean foreground;

    public MediaNotificationManager(PlaybackService service, NotificationController controller, DefaultNotificationCallbacks callbacks) {
        this.service = service;
        this.controller = controller;
        this.callbacks = callbacks;
        this.notificationManager = NotificationManagerCompat.from(service);
        Handler handler = new Handler(Looper.getMainLooper());
        this.mainThreadExecutor = new HandlerExecutor(4, handler);
        this.serviceIntent = new Intent(service, service.getClass());
        this.futures = new HashMap();
        this.foreground = false;
    }

    /**
     * Returns null until the future for this session exists and is done; a failed future becomes
     * IllegalStateException.
     */
    public final ConnectedPlayer getResultFor(MediaSessionHandle controllerInfo) {
        Future future = (ResultFuture) futures.get(controllerInfo);
        if (future != null && future.isDone()) {
            try {
                if (false) {
                    throw (ExecutionException) null;
                }
                return (ConnectedPlayer) StringUtils.getDone(future);
            } catch (ExecutionException e) {
                throw new IllegalStateException(e);
            }
        }
        return null;
    }

    /**
     * Does nothing while any session is still active, so a playing session keeps the service in
     * the foreground.
     */
    public final void stopForegroundIfIdle(boolean removeNotification) {
        ArrayList controllers;
        synchronized (service.lock) {
            // The sessions are copied under the service lock so the checks below run without
            // holding it.
            controllers = new ArrayList(service.sessions.values());
        }
        for (int i = 0; i < controllers.size(); i++) {
            if (isActive((MediaSessionHandle) controllers.get(i), false)) {
                return;
            }
        }
        if (AppUtil.SDK_INT >= 24) {
            Api24Service.stopForeground(service, removeNotification);
        } else {
            service.stopForeground(
                    removeNotification || AppUtil.SDK_INT < 21);
        }
        this.foreground = false;
        if (removeNotification && currentNotification != null) {
            notificationManager.cancel(currentNotification.notificationId);
            // The version is bumped whenever the notification is cancelled.
            this.notificationVersion++;
            this.currentNotification = null;
        }
    }

    public final boolean isActive(MediaSessionHandle controllerInfo, boolean onlyWhilePlaying) {
        ConnectedPlayer result = getResultFor(controllerInfo);
        // A player counts as active when buffering (2) or ready (3), and also playWhenReady unless
        // onlyWhilePlaying is set.
        return result != null
                && (result.getPlayWhenReady() || onlyWhilePlaying)
                && (result.getPlaybackState() == 3 || result.getPlaybackState() == 2);
    }


    public final void postNotification(
            MediaSessionHandle controllerInfo, NotificationHolder notification, boolean startInForegroundRequired) {
        if (AppUtil.SDK_INT >= 21) {
            MediaSession.Token token =
                    (MediaSession.Token) controllerInfo.impl.legacyStub.sessionCompat.sessionImpl.token.platformToken;
            ((Notification) notification.notification).extras.putParcelable(
                    Notification.EXTRA_MEDIA_SESSION, token);
        }
        // The notification is remembered before posting so a later stop can cancel it by id.
        this.currentNotification = notification;
        if (startInForegroundRequired) {
            ServiceStarter.startForegroundService(service, serviceIntent);
            int id = notification.notificationId;
            Notification platformNotification = (Notification) notification.notification;
            Service svc = service;
            if (AppUtil.SDK_INT >= 29) {
                // From API 29 the service must state the media playback foreground type.
                ServiceHelper.startForegroundWithType(svc, id, platformNotification, 2, "mediaPlayback");
            } else {
                svc.startForeground(id, platformNotification);
            }
            this.foreground = true;
        } else {
            notificationManager.notify(notification.notificationId, (Notification) notification.notification);
            // A plain update may drop foreground if no session is active any more.
            this.stopForegroundIfIdle(false);
        }
    }
}
