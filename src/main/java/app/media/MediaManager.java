package app.media;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.media3.common.MediaItem;
import androidx.media3.common.MimeTypes;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.offline.Download;
import androidx.media3.exoplayer.offline.DownloadHelper;
import androidx.media3.exoplayer.offline.DownloadService;

import app.download.DownloadDatabase;
import app.download.state.DownloadInfo;
import app.download.state.DownloadStateEvent;
import app.downloadstatus.DownloadCallback;
import app.gesture.DownloadController;
import app.gesture.DownloadTracker;
import app.gesture.DownloadUtils;
import app.offline.DownloadEventListener;
import app.request.DownloadQuery;

import com.ralronia.aegis.offline.exoplayer.VdoDownloadService;

import downloads.QueryResultListener;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The public face of the download engine: queries saved media (media3 downloads and the legacy
 * offline_vdos rows), enqueues, stops, resumes and removes downloads, and tells listeners.
 */
public final class MediaManager {
    public static MediaManager instance;

    public final Context context;
    /** holds serviceClass, the class of the download notification helper */
    public final DownloadController config;
    public final Guard guard = new Guard();
    public final CopyOnWriteArraySet<DownloadEventListener> listeners = new CopyOnWriteArraySet<>();
    /** The same set as listeners, under the name the app's downloads screen clears. */
    public final CopyOnWriteArraySet<DownloadEventListener> cache = listeners;
    public final DownloadCallback callback;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Calls made on the manager must come from the main thread. */
    public static final class Guard {
        public final void check() {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                throw new IllegalStateException("MediaManager must be used on the main thread");
            }
        }
    }

    public MediaManager(Context context) {
        this.context = context.getApplicationContext();
        this.config = DownloadUtils.getController(this.context);
        this.callback = new DownloadCallback(this);
        config.listeners.add(callback);
    }

    public static synchronized MediaManager getInstance(Context context) {
        if (instance == null) {
            instance = new MediaManager(context);
        }
        return instance;
    }

    public final void addListener(DownloadEventListener listener) {
        listeners.add(listener);
    }

    public final void removeListener(DownloadEventListener listener) {
        listeners.remove(listener);
    }

    /** Runs task off the main thread, then onDone on it. */
    public final void runAsync(Runnable task, Runnable onDone) {
        AsyncTask.execute(() -> {
            task.run();
            mainHandler.post(onDone);
        });
    }

    /** Legacy entries and media3 downloads matching the query; the result comes on the main thread. */
    public final void query(DownloadQuery query, QueryResultListener listener) {
        query(query, listener, false);
    }

    public final void addSuccessListener(DownloadQuery query, QueryResultListener listener) {
        query(query, listener, false);
    }

    /** Like query, for the downloads whose finished flag is set. */
    public final void addErrorListener(DownloadQuery query, QueryResultListener listener) {
        query(query, listener, true);
    }

    private void query(DownloadQuery query, QueryResultListener listener, boolean finished) {
        String[] mediaIds = query.mediaIds.length == 0 ? null : query.mediaIds;
        int[] statuses = query.statuses;
        AsyncTask.execute(() -> {
            ArrayList<DownloadStateEvent> result = new ArrayList<>();
            if (!finished) {
                result.addAll(DownloadDatabase.getInstance(context).getEntries(mediaIds, statuses));
            }
            result.addAll(config.getDownloads(mediaIds, statuses, finished));
            mainHandler.post(() -> listener.onQueryResult(result));
        });
    }

    /** Prepares the selected media's manifest and hands it to a DownloadTracker. */
    public final void enqueue(DownloadInfo request, boolean licenseRequired) {
        MediaItem mediaItem = new MediaItem.Builder().setUri(request.selection.metadata.manifestUrl)
                .setMimeType(MimeTypes.APPLICATION_MPD).build();
        DownloadHelper helper = DownloadHelper.forMediaItem(context, mediaItem,
                new DefaultRenderersFactory(context), DownloadUtils.getHttpFactory());
        config.licenseRequired = licenseRequired;
        new DownloadTracker(config, helper, request);
    }

    public final void remove(String... mediaIds) {
        for (String mediaId : mediaIds) {
            try {
                // The index, not the controller's map, which may still be loading after start-up.
                if (config.downloadIndex.getDownload(mediaId) != null) {
                    config.removeDownload(mediaId);
                } else {
                    deleteEntry(DownloadDatabase.getInstance(context), mediaId);
                }
            } catch (Exception e) {
                Log.getStackTraceString(e);
            }
        }
    }

    public final void deleteMedia(String mediaId) {
        remove(mediaId);
    }

    /** Deletes a legacy offline_vdos entry: its folder, its rows, then tells the listeners. */
    public final void deleteEntry(DownloadDatabase database, String mediaId) {
        Cursor cursor = database.dbHelper.getReadableDatabase().query("offline_vdos", new String[]{"filePath"},
                "mediaId = ?", new String[]{mediaId}, null, null, null);
        try {
            if (cursor.moveToFirst() && cursor.getString(0) != null) {
                deleteFiles(new File(cursor.getString(0)));
            }
        } finally {
            cursor.close();
        }
        database.deleteRows("offline_vdos", "mediaId = ?", new String[]{mediaId});
        database.deleteRows("vdo_queue", "mediaId = ?", new String[]{mediaId});
        mainHandler.post(() -> {
            for (DownloadEventListener listener : listeners) {
                listener.onDeleted(mediaId);
            }
        });
    }

    private static void deleteFiles(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFiles(child);
            }
        }
        file.delete();
    }

    public final void stop(String... mediaIds) {
        for (String mediaId : mediaIds) {
            DownloadService.sendSetStopReason(context, VdoDownloadService.class, mediaId, 1, false);
        }
    }

    public final void resume(String... mediaIds) {
        for (String mediaId : mediaIds) {
            DownloadService.sendSetStopReason(context, VdoDownloadService.class, mediaId, Download.STOP_REASON_NONE, false);
        }
    }
}
