package app.player;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;


import app.dispatch.TaskRunnable;
import app.download.DownloadDatabase;
import app.download.session.PlayerConfigParser;
import app.model.MetaData;
import app.player2.MediaMetaData;
import playback.Poster;

import java.nio.charset.StandardCharsets;
import app.player2.PlayerListener;
import app.text.PlayerUtils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background job chosen by taskType. Type 0 builds player metadata and hands it to listeners. Any
 * other type loads the stored download spec and posts the next step on the main thread.
 */
public final class MetadataFetchTask implements Runnable {
    public final int taskType;
    public final LoadSpecPreparer owner;
    public final String input;

    public MetadataFetchTask(LoadSpecPreparer loadSpecPreparer, String str, int i) {
        this.taskType = i;
        this.owner = loadSpecPreparer;
        this.input = str;
    }

    @Override // java.lang.Runnable
    public final void run() {
        MetaData metaData;
        int i = this.taskType;
        LoadSpecPreparer loadSpecPreparer = this.owner;
        String str2 = this.input;
        switch (i) {
            case 0:
                PlayerDelegate playerDelegate = loadSpecPreparer.player;
                playerDelegate.getClass();
                try {
                    PlayerConfigParser playerConfigParser = new PlayerConfigParser(str2);
                    HashMap hashMap = new HashMap();
                    String str3 = "";
                    PlaybackSession playbackSession = playerDelegate.mediaSource;
                    // Without an active session, the metadata is built with empty extras and an
                    // empty DRM key.
                    if (playbackSession != null) {
                        hashMap = playbackSession.playbackInfo.extras;
                        str3 = playbackSession.playbackInfo.drmKey;
                    }
                    MediaMetaData metaData2 = playbackSession != null ? playbackSession.playbackInfo.metaData : null;
                    Uri uri;
                    // Artwork is passed on only when the content info and its artwork uri are both
                    // present.
                    if (metaData2 != null && (uri = metaData2.artwork) != null) {
                        String uri2 = uri.toString();
                        metaData = playerConfigParser.buildPlayerConfig(str3, hashMap, null, new Poster(uri2, 0));
                    } else {
                        metaData = playerConfigParser.buildPlayerConfig(str3, hashMap, null, null);
                    }
                    Iterator it = playerDelegate.listeners.iterator();
                    while (it.hasNext()) {
                        ((PlayerListener) it.next()).onMetaDataLoaded(metaData);
                    }
                    playerDelegate.analytics.logMetaData(metaData);
                    return;
                } catch (JSONException e) {
                    Log.getStackTraceString(e);
                    char[] cArr = PlayerUtils.HEX_DIGITS;
                    return;
                }
            default:
                DownloadDatabase downloadDatabase = loadSpecPreparer.offlineDatabase;
                // The results are posted to the main looper, so TechResolveTask and the error task
                // never run on this worker thread.
                Handler handler = new Handler(Looper.getMainLooper());
                String str4 = null;
                String str = null;
                Exception error = null;
                try {
                    // With no in-memory offline entry, the spec and the annotation code are read
                    // from the database, keyed by the input string.
                    if (loadSpecPreparer.offlineEntry == null) {
                        downloadDatabase.getClass();
                        String key = downloadDatabase.queryColumn("dlspec", new String[]{str2});
                        if (key != null && !key.isEmpty()) {
                            str4 = new JSONObject(key).getString("dss.meta");
                        }
                        // the annotation code is looked up even when no spec was stored
                        try {
                            String key2 = downloadDatabase.queryColumn("extras", new String[]{str2});
                            if (!PlayerUtils.isNullOrEmpty(key2)) {
                                JSONObject jSONObject2 = new JSONObject(key2);
                                if (jSONObject2.has("annotationCode")) {
                                    str = jSONObject2.getString("annotationCode");
                                }
                            }
                        } catch (Exception e) {
                            error = e;
                        }
                    } else {
                        str4 = loadSpecPreparer.getDssMeta();
                        try {
                            JSONObject jSONObject;
                            if (loadSpecPreparer.offlineEntry != null) {
                                // The entry's record bytes are decoded as JSON. Here
                                // annotationCode is required, so if it is missing an error is
                                // recorded.
                                jSONObject = new JSONObject(new String(loadSpecPreparer.offlineEntry.request.data, StandardCharsets.UTF_8));
                            } else {
                                jSONObject = null;
                            }
                            if (jSONObject != null) {
                                str = jSONObject.getString("annotationCode");
                            }
                        } catch (Exception e) {
                            error = e;
                        }
                    }
                } catch (Exception e2) {
                    error = e2;
                }
                if (error != null) {
                    Log.getStackTraceString(error);
                }
                char[] cArr4 = PlayerUtils.HEX_DIGITS;
                // A found spec continues resolution even if the annotation lookup failed. With no
                // spec, task 20 runs with the last error, which may be null.
                if (str4 != null) {
                    handler.post(new TechResolveTask(loadSpecPreparer, str4, str, 1));
                } else {
                    handler.post(new TaskRunnable(20, loadSpecPreparer, error));
                }
                return;
        }
    }
}
