/*
 * Reads a preload request from WorkManager input data, works out the stream MIME type from the
 * manifest's extension, and launches a PreloadTask in GlobalScope on the IO dispatcher. doWork
 * returns success once the task is launched and does not wait for it to finish. Failure comes only
 * from an exception while reading or checking the inputs; a failure to launch is logged and still
 * counts as success.
 */
package com.ralronia.aegis.player.internal.cache;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import preload.PreloadConfig;

import androidx.work.Data;
import androidx.work.ListenableWorker.Result;

import kotlin.text.StringsKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;

import caching.PreloadTask;

import kotlin.jvm.internal.Intrinsics;


public final class VideoPreloadWorker extends Worker {
    /**
     * Static config shared by all workers; only its maxCacheSizeMb is read here.
     */
    public static final PreloadConfig DEFAULT_CONFIG = new PreloadConfig();
    public final String TAG;

    public VideoPreloadWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        this.TAG = "VideoPreloadWorker";
    }

    @Override
    public final Result doWork() {
        try {
            Data data = getInputData();
            String manifestUri = data.getString("manifest_uri");
            Object captionUrlsValue = data.getKeyValueMap().get("caption_urls");
            // Array values are read from the raw key-value map; a missing key or a value of
            // another type becomes null.
            String[] captionUrls = captionUrlsValue instanceof String[] ? (String[]) captionUrlsValue : null;
            Object captionLabelsValue = data.getKeyValueMap().get("caption_labels");
            String[] captionLabels = captionLabelsValue instanceof String[] ? (String[]) captionLabelsValue : null;
            Object captionLangsValue = data.getKeyValueMap().get("caption_langs");
            String[] captionLangs = captionLangsValue instanceof String[] ? (String[]) captionLangsValue : null;
            String posterUrl = data.getString("poster_url");
            String metaData = data.getString("meta_data");
            String metaUrl = data.getString("meta_url");
            String mediaId = data.getString("media_id");
            String languageCode = data.getString("language_code");
            Object audioOnlyValue = data.getKeyValueMap().get("audio_only");
            if (audioOnlyValue instanceof Boolean) {
                ((Boolean) audioOnlyValue).booleanValue();
            }
            // String.valueOf turns a missing URI into the text "null", which matches neither
            // extension and gets the unknown type.
            String manifest = String.valueOf(manifestUri);
            String mimeType;
            // The extension match ignores case, so "clip.MPD" gives DASH and "clip.M3U8" gives
            // HLS.
            if (StringsKt.endsWith(manifest, ".mpd", true)) {
                mimeType = "application/dash+xml";
            } else if (StringsKt.endsWith(manifest, ".m3u8", true)) {
                mimeType = "application/x-mpegURL";
            } else {
                mimeType = "video/x-unknown";
            }
            long cacheSizeMb = DEFAULT_CONFIG.maxCacheSizeMb;
            // media_id, meta_data and meta_url are required: a missing one throws
            // NullPointerException, which the outer catch turns into Result.failure(). Captions,
            // poster and language code may be null.
            Intrinsics.checkNotNull(mediaId);
            Intrinsics.checkNotNull(metaData);
            Intrinsics.checkNotNull(metaUrl);
            // Megabytes to bytes in long arithmetic, for example 100 MB becomes 104,857,600 bytes.
            long cacheSizeBytes = cacheSizeMb * 1024 * 1024;
            try {
                Uri uri = Uri.parse(manifestUri);
                BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getIO(), CoroutineStart.DEFAULT, new PreloadTask(uri, mimeType, captionUrls, this, captionLabels, captionLangs, posterUrl, mediaId, metaUrl, languageCode, metaData, cacheSizeBytes, null));
            } catch (Exception e) {
                // Parse or launch errors are only logged, and the method then returns success.
                Log.d(this.TAG, e.toString());
            }
            return Result.success();
        } catch (Exception e) {
            return Result.failure();
        }
    }
}
