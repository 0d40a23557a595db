/*
 * Runs one preload on the worker's coroutine, with every network read going through a
 * CacheDataSource factory over the preload cache and the shared HTTP factory. The steps run in a
 * fixed order: the stream until cacheBytes, each caption URL in full, then the poster into a file.
 * Each of these steps logs its own failure and goes on. Last, under the lock of the database
 * singleton, it replaces the pre_cache_album_art row for the meta URL (and language, when one is
 * given), so the row is written even when every download failed.
 */
package caching;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import androidx.media3.common.util.Util;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.cache.CacheDataSource;
import androidx.media3.datasource.cache.CacheWriter;
import androidx.media3.exoplayer.offline.DefaultDownloaderFactory;
import androidx.media3.exoplayer.offline.DownloadRequest;
import androidx.media3.exoplayer.offline.Downloader;

import androidx.work.ListenableWorker;

import app.download.DownloadDatabase;
import app.gesture.DownloadUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * The preload job that VideoPreloadWorker launches: caches the start of the stream (up to
 * cacheBytes) and the captions into the preload cache, saves the poster to a file, and writes the
 * pre_cache_album_art row (poster uri, poster file, meta url, language, meta JSON) that
 * LoadSpecPreparer and albumart.AlbumArtLoader read back.
 */
public final class PreloadTask implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final Uri uri;
    public final String mimeType;
    public final String[] captionUrls;
    public final ListenableWorker worker;
    public final String[] captionLabels;
    public final String[] captionLangs;
    public final String posterUrl;
    public final String mediaId;
    public final String metaUrl;
    public final String languageCode;
    public final String metaData;
    /**
     * The limit is checked on progress reports, so the cached prefix ends at the first report at
     * or past it, not at the exact byte.
     */
    public final long cacheBytes;

    public PreloadTask(Uri uri, String mimeType, String[] captionUrls, ListenableWorker worker, String[] captionLabels,
            String[] captionLangs, String posterUrl, String mediaId, String metaUrl, String languageCode, String metaData,
            long cacheBytes, Continuation<? super Unit> completion) {
        this.uri = uri;
        this.mimeType = mimeType;
        this.captionUrls = captionUrls;
        this.worker = worker;
        this.captionLabels = captionLabels;
        this.captionLangs = captionLangs;
        this.posterUrl = posterUrl;
        this.mediaId = mediaId;
        this.metaUrl = metaUrl;
        this.languageCode = languageCode;
        this.metaData = metaData;
        this.cacheBytes = cacheBytes;
    }

    @Override
    public Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
        Context context = worker.getApplicationContext();
        CacheDataSource.Factory cacheFactory = new CacheDataSource.Factory()
                .setCache(DownloadUtils.getPreloadCache(context))
                .setUpstreamDataSourceFactory(DownloadUtils.getHttpFactory());
        // Each part is cached on its own, so a failing caption or poster does not stop the rest.
        try {
            // The direct executor runs the downloader's work on this thread, so the caption and
            // poster steps below start only after download() has returned or thrown.
            Downloader downloader = new DefaultDownloaderFactory(cacheFactory, Runnable::run)
                    .createDownloader(new DownloadRequest.Builder(mediaId, uri).setMimeType(mimeType).build());
            downloader.download((contentLength, bytesDownloaded, percentDownloaded) -> {
                // Example: with cacheBytes at 5 MB, the first report showing 5 MB or more cancels
                // the download and leaves that prefix in the preload cache.
                if (bytesDownloaded >= cacheBytes) {
                    downloader.cancel();
                }
            });
        } catch (Exception e) {
            Log.d("VideoPreloadWorker", e.toString());
        }
        if (captionUrls != null) {
            for (String captionUrl : captionUrls) {
                try {
                    // The null listener and null cancel flag make CacheWriter read the whole
                    // caption through the cache data source, which stores it in the preload cache
                    // as it goes.
                    new CacheWriter(cacheFactory.createDataSource(), new DataSpec(Uri.parse(captionUrl)), null, null).cache();
                } catch (Exception e) {
                    Log.d("VideoPreloadWorker", e.toString());
                }
            }
        }
        String posterPath = null;
        if (posterUrl != null) {
            try {
                // The file name is the hex of the URL's UTF-8 bytes, so one poster URL always maps
                // to one file and a later preload overwrites it; for example "ab" becomes "6162".
                File file = new File(new File(context.getCacheDir(), "album_art"), Util.toHexString(Util.getUtf8Bytes(posterUrl)));
                file.getParentFile().mkdirs();
                HttpURLConnection connection = (HttpURLConnection) new URL(posterUrl).openConnection();
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
                // The path is set only after the whole body is copied, so a failed fetch leaves it
                // null and the row stores no file path.
                posterPath = file.getPath();
            } catch (Exception e) {
                Log.d("VideoPreloadWorker", e.toString());
            }
        }
        DownloadDatabase db = DownloadDatabase.getInstance(context);
        // Holding this instance's lock keeps the delete and the insert together against other code
        // that synchronises on the same object.
        synchronized (db) {
            SQLiteDatabase database = db.dbHelper.getWritableDatabase();
            // With a language the old row is matched on meta URL and language; without one, every
            // row for the meta URL is removed, whatever its language.
            String[] key = languageCode != null ? new String[]{metaUrl, languageCode} : new String[]{metaUrl};
            database.delete("pre_cache_album_art", languageCode != null ? "meta_url = ? AND language_code = ?" : "meta_url = ?", key);
            ContentValues values = new ContentValues();
            values.put("uri", posterUrl);
            values.put("file_path", posterPath);
            values.put("meta_url", metaUrl);
            values.put("language_code", languageCode);
            values.put("meta_data", metaData);
            // Coming after the delete, this insert acts as a replace; a missing poster or poster
            // file is stored as null.
            database.insert("pre_cache_album_art", null, values);
        }
        return Unit.INSTANCE;
    }
}
