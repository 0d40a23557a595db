/*
 * Subclasses NotificationHelper with three overrides that each return the parent's notification
 * unchanged, so editing one override changes only that kind of notification. DownloadsActivity
 * sets this class as the download manager's config.serviceClass when it first creates the manager.
 */
package com.welnevio.app;

import android.app.Notification;
import android.content.Context;

import androidx.annotation.NonNull;

import java.util.List;

import app.download.state.DownloadStateEvent;

import app.notification.NotificationHelper;

public class CustomDownloadNotificationHelper extends NotificationHelper {

    public CustomDownloadNotificationHelper(Context context, String channelId) {
        super(context, channelId);
    }

    /**
     * Receives the whole list of download states, while the two builders below take one state
     * each.
     */
    @Override
    public Notification buildProgressNotification(@NonNull Context context, @NonNull List<DownloadStateEvent> itemList) {
        return super.buildProgressNotification(context, itemList);
    }

    @NonNull
    @Override
    public Notification buildDownloadCompletedNotification(@NonNull Context context, @NonNull DownloadStateEvent state) {
        return super.buildDownloadCompletedNotification(context, state);
    }

    @NonNull
    @Override
    public Notification buildDownloadFailedNotification(@NonNull Context context, @NonNull DownloadStateEvent state) {
        return super.buildDownloadFailedNotification(context, state);
    }
}
