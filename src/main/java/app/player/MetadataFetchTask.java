/*
 * Runs one of two background jobs for a LoadSpecPreparer, chosen by taskType. Type 0 parses the
 * input as player config JSON and builds a MetaData from it, using the DRM key, extras and artwork
 * of the player's current PlaybackSession. It then hands that MetaData to every registered
 * PlayerListener and to analytics. Any other type treats the input as a download key and reads the
 * stored spec and annotation code, either from the database or from the preparer's offline entry,
 * then posts the result to the main looper. A found dss.meta value continues in TechResolveTask
 * with type 1, which saves it; otherwise the failure TaskRunnable receives the captured error.
 */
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

public final class MetadataFetchTask implements Runnable {
    /**
     * Selects the branch in run: 0 builds and publishes metadata, and every other value loads
     * stored download metadata.
     */
    public final int taskType;
    public final LoadSpecPreparer owner;
    public final String input;

    public MetadataFetchTask(LoadSpecPreparer loadSpecPreparer, String input, int taskType) {
        this.taskType = taskType;
        this.owner = loadSpecPreparer;
        this.input = input;
    }

    @Override // java.lang.Runnable
    public final void run() {
        MetaData metaData;
        LoadSpecPreparer loadSpecPreparer = this.owner;
        String input = this.input;
        switch (this.taskType) {
            case 0:
                PlayerDelegate playerDelegate = loadSpecPreparer.player;
                // getClass() makes a missing player throw NullPointerException here, outside the
                // JSONException catch.
                playerDelegate.getClass();
                try {
                    PlayerConfigParser playerConfigParser = new PlayerConfigParser(input);
                    HashMap extras = new HashMap();
                    // Defaults used when no session is active: an empty map and an empty key.
                    String drmKey = "";
                    PlaybackSession playbackSession = playerDelegate.mediaSource;
                    if (playbackSession != null) {
                        extras = playbackSession.playbackInfo.extras;
                        drmKey = playbackSession.playbackInfo.drmKey;
                    }
                    MediaMetaData mediaMetaData = playbackSession != null ? playbackSession.playbackInfo.metaData : null;
                    Uri uri;
                    // The poster is attached only when the session's metadata has an artwork Uri;
                    // otherwise buildPlayerConfig gets null for it.
                    if (mediaMetaData != null && (uri = mediaMetaData.artwork) != null) {
                        String artworkUrl = uri.toString();
                        metaData = playerConfigParser.buildPlayerConfig(drmKey, extras, null, new Poster(artworkUrl, 0));
                    } else {
                        metaData = playerConfigParser.buildPlayerConfig(drmKey, extras, null, null);
                    }
                    Iterator it = playerDelegate.listeners.iterator();
                    while (it.hasNext()) {
                        ((PlayerListener) it.next()).onMetaDataLoaded(metaData);
                    }
                    playerDelegate.analytics.logMetaData(metaData);
                    return;
                } catch (JSONException e) {
                    Log.getStackTraceString(e);
                    return;
                }
            default:
                DownloadDatabase downloadDatabase = loadSpecPreparer.offlineDatabase;
                // Results are posted to the main looper so the follow-up tasks run on the main
                // thread, not on the thread running this task.
                Handler handler = new Handler(Looper.getMainLooper());
                String dssMeta = null;
                String annotationCode = null;
                Exception error = null;
                try {
                    // Without an in-memory offline entry, both values come from the database rows
                    // keyed by input.
                    if (loadSpecPreparer.offlineEntry == null) {
                        downloadDatabase.getClass();
                        String spec = downloadDatabase.queryColumn("dlspec", new String[]{input});
                        if (spec != null && !spec.isEmpty()) {
                            // A spec that is not valid JSON, or that lacks dss.meta, throws to the
                            // outer catch, so the extras lookup below is skipped.
                            dssMeta = new JSONObject(spec).getString("dss.meta");
                        }
                        // the annotation code is looked up even when no spec was stored
                        try {
                            String extrasJson = downloadDatabase.queryColumn("extras", new String[]{input});
                            if (!PlayerUtils.isNullOrEmpty(extrasJson)) {
                                JSONObject extrasObject = new JSONObject(extrasJson);
                                if (extrasObject.has("annotationCode")) {
                                    annotationCode = extrasObject.getString("annotationCode");
                                }
                            }
                        } catch (Exception e) {
                            error = e;
                        }
                    } else {
                        // With an offline entry, dssMeta comes from the preparer and the
                        // annotation code comes from the entry's request data, decoded as UTF-8
                        // JSON.
                        dssMeta = loadSpecPreparer.getDssMeta();
                        try {
                            JSONObject entryJson;
                            if (loadSpecPreparer.offlineEntry != null) {
                                entryJson = new JSONObject(new String(loadSpecPreparer.offlineEntry.request.data, StandardCharsets.UTF_8));
                            } else {
                                entryJson = null;
                            }
                            if (entryJson != null) {
                                // getString throws when the key is absent; dssMeta is already set,
                                // so the success path still runs with a null annotation code and
                                // the error is only turned into a stack trace string.
                                annotationCode = entryJson.getString("annotationCode");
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
                // Example: an empty stored spec with no exception leaves both dssMeta and error
                // null, so the failure task is posted with a null error.
                if (dssMeta != null) {
                    handler.post(new TechResolveTask(loadSpecPreparer, dssMeta, annotationCode, 1));
                } else {
                    handler.post(new TaskRunnable(20, loadSpecPreparer, error));
                }
                return;
        }
    }
}
