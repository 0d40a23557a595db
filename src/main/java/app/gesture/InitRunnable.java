package app.gesture;

import android.util.Log;

import androidx.media3.exoplayer.offline.Download;
import androidx.media3.exoplayer.offline.DownloadCursor;

import java.io.IOException;

/**
 * kind 0: loads the download index into the controller's map; kind 1: the delayed restart, which
 * tells the callbacks of every download again.
 */
public final class InitRunnable implements Runnable {
    public final DownloadController controller;
    public final int kind;

    public InitRunnable(DownloadController controller, int kind) {
        this.controller = controller;
        this.kind = kind;
    }

    @Override
    public void run() {
        DownloadController controller = this.controller;
        if (kind == 0) {
            try (DownloadCursor cursor = controller.downloadIndex.getDownloads()) {
                while (cursor.moveToNext()) {
                    Download download = cursor.getDownload();
                    controller.downloads.put(download.request.id, download);
                }
            } catch (IOException e) {
                Log.getStackTraceString(e);
            }
        } else {
            controller.restartPending = false;
            controller.notifyDownloadsChanged();
        }
    }
}
