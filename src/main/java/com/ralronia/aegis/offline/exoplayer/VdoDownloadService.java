/*
 * A media3 DownloadService that takes its DownloadManager from DownloadUtils and keeps a
 * foreground progress notification on "download_channel". Because getScheduler returns null, the
 * service has no scheduler to restart it when download requirements are met later.
 */
package com.ralronia.aegis.offline.exoplayer;

import android.app.Notification;

import androidx.media3.exoplayer.offline.Download;
import androidx.media3.exoplayer.offline.DownloadManager;
import androidx.media3.exoplayer.offline.DownloadService;
import androidx.media3.exoplayer.scheduler.Scheduler;

import app.download.state.DownloadStateEvent;
import app.gesture.DownloadUtils;

import java.util.ArrayList;
import java.util.List;

/** The foreground (dataSync) service that runs the media3 downloads of DownloadUtils' manager. */
public class VdoDownloadService extends DownloadService {
    public static final int FOREGROUND_NOTIFICATION_ID = 1;

    public VdoDownloadService() {
        // Notification id 1 is used for the foreground notification, updated at the library's
        // default interval; the channel is named from the library string, and 0 gives it no
        // description.
        super(FOREGROUND_NOTIFICATION_ID, DEFAULT_FOREGROUND_NOTIFICATION_UPDATE_INTERVAL, "download_channel",
                androidx.media3.exoplayer.R.string.exo_download_notification_channel_name, 0);
    }

    @Override
    protected DownloadManager getDownloadManager() {
        return DownloadUtils.getDownloader(this);
    }

    @Override
    protected Scheduler getScheduler() {
        return null;
    }

    @Override
    protected Notification getForegroundNotification(List<Download> downloads, int notMetRequirements) {
        // Each Download becomes a DownloadStateEvent, so the helper builds one notification from
        // the whole list.
        ArrayList<DownloadStateEvent> states = new ArrayList<>();
        for (Download download : downloads) {
            states.add(DownloadStateEvent.from(download));
        }
        return DownloadUtils.getNotificationHelper(this).buildProgressNotification(this, states);
    }
}
