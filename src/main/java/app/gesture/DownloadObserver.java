package app.gesture;

import android.app.Notification;
import android.content.Context;

import androidx.media3.common.util.NotificationUtil;
import androidx.media3.exoplayer.offline.Download;
import androidx.media3.exoplayer.offline.DownloadManager;

import app.download.state.DownloadStateEvent;
import app.downloadstatus.DownloadCallback;

/**
 * Keeps the controller's downloads map in step with the download manager, tells its callbacks and
 * the download sessions, and posts a notification when a download completes or fails.
 */
public final class DownloadObserver implements DownloadManager.Listener {
    public final DownloadController controller;
    public int nextNotificationId = 2;

    public DownloadObserver(DownloadController controller) {
        this.controller = controller;
    }

    @Override
    public void onDownloadChanged(DownloadManager downloadManager, Download download, Exception finalException) {
        DownloadController controller = this.controller;
        controller.downloads.put(download.request.id, download);
        DownloadStateEvent state = DownloadStateEvent.from(download);
        for (DownloadCallback cb : controller.listeners) {
            cb.onStateChanged(state);
        }
        Context context = controller.appContext;
        controller.tracker.notifyStatus(context, download, "downloadChanged", null);
        Notification notification;
        if (download.state == Download.STATE_COMPLETED) {
            notification = DownloadUtils.getNotificationHelper(context).buildDownloadCompletedNotification(context, state);
        } else if (download.state == Download.STATE_FAILED) {
            notification = DownloadUtils.getNotificationHelper(context).buildDownloadFailedNotification(context, state);
        } else {
            return;
        }
        NotificationUtil.setNotification(context, nextNotificationId++, notification);
    }

    @Override
    public void onDownloadRemoved(DownloadManager downloadManager, Download download) {
        DownloadController controller = this.controller;
        controller.downloads.remove(download.request.id);
        for (DownloadCallback cb : controller.listeners) {
            cb.onRemoved(download.request.id);
        }
        controller.tracker.notifyStatus(controller.appContext, download, "downloadRemoved", null);
    }
}
