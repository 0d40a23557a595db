/*
 * Keeps the app's view of offline downloads and sends download state changes to registered
 * DownloadCallback listeners as DownloadStateEvents. The constructor registers an observer on the
 * media3 DownloadManager and builds track-selection parameters that force the highest supported
 * bitrate. It also takes the shared DownloadSessionManager singleton and starts an InitRunnable in
 * the background. Queries filter an in-memory map of downloads by state, finished flag and media
 * id. Removal deletes the poster and caption files named in a download's request data, then asks
 * either the manager or the download service to remove the download itself.
 */
package app.gesture;

import android.app.ActivityManager;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;

import androidx.media3.exoplayer.offline.DownloadService;

import app.download.session.DownloadSessionManager;

import androidx.media3.exoplayer.offline.Download;

import androidx.media3.exoplayer.offline.DownloadIndex;
import androidx.media3.exoplayer.offline.DownloadManager;
import androidx.media3.exoplayer.offline.DownloadRequest;

import com.ralronia.aegis.offline.exoplayer.VdoDownloadService;

import androidx.media3.common.MediaItem;

import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import androidx.media3.datasource.DefaultHttpDataSource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.DrmConfig;

import app.download.state.DownloadStateEvent;
import app.downloadstatus.DownloadCallback;

public final class DownloadController {
    public DownloadTracker listener;
    public Class<?> serviceClass;
    public boolean licenseRequired;
    /**
     * Both this and eventDispatcher point at DownloadSessionManager.instance, which is created
     * here if it does not exist yet.
     */
    public final DownloadSessionManager tracker;
    public final Context appContext;
    /** The application context again, under the name DownloadTracker reads. */
    public final Context context;
    /** The session manager again, under the name DownloadTracker reads. */
    public final DownloadSessionManager eventDispatcher;
    public final DownloadIndex downloadIndex;
    /**
     * Keyed by download id, and none of this class's own methods add entries to it.
     */
    public final ConcurrentHashMap<String, Download> downloads;
    /**
     * Copy-on-write, so listeners can be added or removed while notifyDownloadsChanged or
     * getDownloads iterates over them.
     */
    public final CopyOnWriteArraySet<DownloadCallback> listeners;
    public final DefaultTrackSelector.Parameters config;
    public final Handler mainHandler;
    public final DownloadObserver observer = new DownloadObserver(this);
    public final DefaultHttpDataSource.Factory httpFactory;
    /**
     * While this is true, each notifyDownloadsChanged schedules InitRunnable with code 1 one
     * second later.
     */
    public boolean restartPending;
    public boolean autoResume = true;

    public DownloadController(Context context, DefaultHttpDataSource.Factory httpFactory,
                              DownloadManager dm) {
        appContext = context.getApplicationContext();
        this.context = appContext;
        this.httpFactory = httpFactory;
        listeners = new CopyOnWriteArraySet<>();
        downloads = new ConcurrentHashMap<>();
        downloadIndex = dm.getDownloadIndex();
        final DefaultTrackSelector.Parameters defConfig = DefaultTrackSelector.Parameters.DEFAULT_WITHOUT_CONTEXT;
        final DefaultTrackSelector.Parameters defaultConfig = new DefaultTrackSelector.Parameters.Builder(context).build();
        final DefaultTrackSelector.Parameters.Builder builder = defaultConfig.buildUpon();
        // Downloads chosen with these parameters take the top supported variant, with audio
        // channels not limited to what the device can output.
        builder.setForceHighestSupportedBitrate(true);
        builder.setConstrainAudioChannelCountToDeviceCapabilities(false);
        config = builder.build();
        mainHandler = new Handler(Looper.getMainLooper());
        // Lazy creation without locking, so a second controller reuses the same session manager.
        if (DownloadSessionManager.instance == null) {
            DownloadSessionManager.instance = new DownloadSessionManager();
        }
        tracker = DownloadSessionManager.instance;
        eventDispatcher = tracker;
        // The observer is registered before the init task starts, so manager events from that
        // point on already reach it.
        dm.addListener(observer);
        // The task runs with code 0 on AsyncTask's shared background executor, and the constructor
        // returns without waiting for it.
        AsyncTask.execute(new InitRunnable(this, 0));
    }

    public final boolean useForegroundService() {
        return isServiceRunning();
    }

    /**
     * Returns the service's own foreground flag when VdoDownloadService is among the running
     * services, and otherwise whether this process has foreground importance. For example, a
     * running background service gives false even while the app is in the foreground.
     */
    public final boolean isServiceRunning() {
        Pair<Boolean, Boolean> ret = new Pair<>(false, false);

        final ActivityManager am = (ActivityManager) appContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = am
                .getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo service : services) {
            if (VdoDownloadService.class.getName()
                    .equals(service.service.getClassName())) {
                ret = new Pair<>(true, service.foreground);
                break;
            }
        }
        boolean serviceRunning = ret.first;
        boolean serviceForeground = ret.second;
        ActivityManager.RunningAppProcessInfo myProcessInfo = new ActivityManager.RunningAppProcessInfo();
        // getMyMemoryState fills the passed object for the calling process.
        ActivityManager.getMyMemoryState(myProcessInfo);
        boolean appForeground = myProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        // without a running download service, the app's own importance decides
        if (!serviceRunning) {
            return appForeground;
        }
        return serviceForeground;
    }

    /**
     * Reads the manager's current downloads, not the downloads map, and sends one event per
     * download to every listener, so n downloads and m listeners make n times m calls.
     */
    public final void notifyDownloadsChanged() {
        DownloadManager dm = DownloadUtils.getDownloader(appContext);
        List<Download> downloads = dm.getCurrentDownloads();
        for (Download download : downloads) {
            for (DownloadCallback cb : listeners) {
                cb.onStateChanged(
                        DownloadStateEvent.from(download));
            }
        }
        if (!restartPending) {
            return;
        }
        // Clearing all pending work on this handler first makes repeated notifications within a
        // second end in a single restart run. It also drops anything else posted to this handler.
        mainHandler.removeCallbacksAndMessages(null);
        mainHandler.postDelayed(new InitRunnable(this, 1), 1000L);
    }

    /**
     * When states is null or empty this returns the live downloads map itself, so callers share
     * it. Otherwise it builds a new map of the downloads whose event state matches any listed
     * state. A value listed twice still gives one entry per download, because the id key is
     * overwritten.
     */
    public final ConcurrentHashMap<String, Download> filterDownloads(
            final int[] states) {
        ConcurrentHashMap<String, Download> filteredDownloads = new ConcurrentHashMap<>();
        final ConcurrentHashMap<String, Download> downloads = this.downloads;
        if (states != null && states.length > 0) {
            for (int state : states) {
                for (Map.Entry<String, Download> entry : downloads
                        .entrySet()) {
                    final Download download = entry.getValue();
                    final DownloadStateEvent event = DownloadStateEvent
                            .from(download);
                    if (event.state == state) {
                        filteredDownloads.put(download.request.id,
                                download);
                    }
                }
            }
        } else {
            filteredDownloads = downloads;
        }

        return filteredDownloads;
    }

    /**
     * Deletes the side files of the first in-memory download whose media item id matches, then
     * removes the download. It removes through the manager when the download's path lies under the
     * download directory, and otherwise sends a remove command to VdoDownloadService. File cleanup
     * reads the in-memory map but removal reads the persisted index, so a download known only to
     * the index is removed with its files left in place. IOException from the index read goes to
     * the caller.
     */
    public final void removeDownload(String mediaId)
            throws IOException {
        final Set<Map.Entry<String, Download>> downloads = this.downloads
                .entrySet();
        for (Map.Entry<String, Download> entry : downloads) {
            final DownloadRequest request = entry.getValue().request;
            final MediaItem mediaItem = request.toMediaItem();
            final byte[] json = request.data;
            boolean matches = mediaItem.mediaId
                    .equals(mediaId);

            if (!matches) {
                continue;
            }

            // Poster and captions each reparse the data in their own try, so a missing posterPath
            // skips only the poster deletion.
            try {
                final String posterPath = new JSONObject(
                        new String(json, StandardCharsets.UTF_8))
                        .getString("posterPath");
                final boolean deleted = new File(posterPath)
                        .delete();
                if (deleted) {
                    final String format = String.format(
                            "Poster for" + " mediaId %s is deleted",
                            mediaId);
                }
            } catch (JSONException exception) {
                Log.getStackTraceString(exception);
            }

            final ArrayList captionsList = new ArrayList();

            // A JSONException partway through the array keeps the paths collected before it, and
            // those captions are still deleted.
            try {
                final JSONArray captions = new JSONObject(
                        new String(json, StandardCharsets.UTF_8))
                        .getJSONArray("captions");

                for (int i = 0; i < captions.length(); i++) {
                    captionsList.add(captions.getJSONObject(i)
                            .getString("caption_path"));
                }
            } catch (JSONException exception) {
                Log.getStackTraceString(exception);
            }

            for (final Object caption : captionsList) {
                final String captionPath = (String) caption;
                final boolean deleted = (new File(captionPath)).delete();
                if (deleted) {
                    final String format = String.format(
                            "Caption %s for" + " mediaId %s is deleted",
                            Uri.parse(captionPath).getLastPathSegment(), mediaId);
                }
            }
            // Only the first match is cleaned up, and later entries with the same media id are
            // left alone.
            break;
        }
        // Nothing more happens when the index has no record, even if files were just deleted.
        Download download = downloadIndex.getDownload(mediaId);
        if (download == null) {
            return;
        }

        final DownloadStateEvent event = DownloadStateEvent.from(download);
        // The path test is a substring match against the absolute download directory.
        if (event.path != null && event.path.contains(DownloadUtils.getDownloadDir(appContext).getAbsolutePath())) {
            DownloadUtils.getDownloader(appContext).removeDownload(mediaId);
            return;
        }

        // the remaining cleanup runs on the main thread
        final Handler handler = new Handler(Looper.getMainLooper());
        // Passing false sends the command without asking the service to start in the foreground.
        handler.post(() -> DownloadService.sendRemoveDownload(appContext, VdoDownloadService.class, mediaId, false));
    }

    /**
     * Keeps the filtered downloads whose finished flag equals finished and whose config media id
     * is in mediaIds, or all of them when mediaIds is null. An empty mediaIds array matches
     * nothing, unlike an empty states array, which matches every state. The returned media ids are
     * also added to each listener's lastDownloads.
     */
    public final ArrayList<DownloadStateEvent> getDownloads(final String[] mediaIds,
                                                            final int[] states, final boolean finished) {
        final ConcurrentHashMap<String, Download> downloads = filterDownloads(states);
        final ArrayList<DownloadStateEvent> downloadInfoList = new ArrayList<>();
        final HashSet<String> mediaIdSet = new HashSet<>();

        for (Map.Entry<String, Download> entry : downloads
                .entrySet()) {
            final Download download = entry.getValue();
            final DownloadStateEvent downloadStateEvent = DownloadStateEvent
                    .from(download);
            if (downloadStateEvent.finished != finished) {
                continue;
            }

            final DrmConfig config = downloadStateEvent.config;
            if (mediaIds == null || Arrays.asList(mediaIds).contains(config.mediaId)) {
                downloadInfoList.add(downloadStateEvent);
                mediaIdSet.add(config.mediaId);
            }
        }
        if (listeners != null) {
            for (final DownloadCallback callback : listeners) {
                callback.lastDownloads.addAll(mediaIdSet);
            }
        }
        return downloadInfoList;
    }
}
