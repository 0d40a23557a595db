/*
 * Builds the notifications for the download service. The progress notification is put together
 * directly with NotificationCompat from the list of download states. The completed and failed ones
 * go through media3's DownloadNotificationHelper, which is made for the same channel.
 */
package app.notification;

import android.app.Notification;
import android.content.Context;

import androidx.core.app.NotificationCompat;
import androidx.media3.exoplayer.offline.DownloadNotificationHelper;

import app.download.state.DownloadStateEvent;

import java.util.List;

/**
 * Builds the download notifications (channel given by the caller) on top of media3's helper; the
 * app may replace it with a subclass through MediaManager.config.serviceClass.
 */
public class NotificationHelper {
    public final String channelId;
    /**
     * Created once in the constructor for channelId, so both helper-built notifications share the
     * channel of the progress one.
     */
    public final DownloadNotificationHelper helper;

    public NotificationHelper(Context context, String channelId) {
        this.channelId = channelId;
        this.helper = new DownloadNotificationHelper(context, channelId);
    }

    /** One ongoing notification with the mean progress of the queued and running downloads. */
    public Notification buildProgressNotification(Context context, List<DownloadStateEvent> itemList) {
        int count = 0;
        int percent = 0;
        String title = null;
        for (DownloadStateEvent item : itemList) {
            // Items with any other status add nothing to count, percent or title.
            if (item.status == 2 || item.status == 3) {
                count++;
                // A negative percent counts as 0 but the item still counts, which lowers the mean:
                // items at 40 and -1 give 40 / 2 = 20.
                percent += Math.max(item.downloadPercent, 0);
                title = item.title;
            }
        }
        // A lone active item shows its own title; otherwise the generic text is used. With no
        // active item the bar is indeterminate at 0, which also avoids dividing by zero. Items at
        // 30 and 61 show 91 / 2 = 45, by integer division.
        return new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(count == 1 && title != null ? title : context.getString(androidx.media3.exoplayer.R.string.exo_download_downloading))
                .setProgress(100, count == 0 ? 0 : percent / count, count == 0)
                .setOngoing(true)
                .setShowWhen(false)
                .build();
    }

    public Notification buildDownloadCompletedNotification(Context context, DownloadStateEvent finished) {
        // The item's title goes in as the message text, with no content intent.
        return helper.buildDownloadCompletedNotification(context, android.R.drawable.stat_sys_download_done, null, finished.title);
    }

    public Notification buildDownloadFailedNotification(Context context, DownloadStateEvent failed) {
        return helper.buildDownloadFailedNotification(context, android.R.drawable.stat_notify_error, null, failed.title);
    }
}
