/*
 * Robolectric test that runs the preload worker through a test WorkManager against the local
 * platform server, passing it a manifest, one caption track, a poster and metadata. It polls until
 * the pre_cache_album_art row appears, checks that row's columns and the cached poster file, then
 * checks that the preload cache holds a media segment and the captions. It finishes by loading
 * album art for the poster URI with a fallback file that does not exist, and expects a drawable to
 * be set.
 */
package com.ralronia.aegis.player.internal.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Set;

import albumart.AlbumArtLoader;
import albumart.AlbumArtView;
import app.download.DownloadDatabase;
import app.gesture.DownloadUtils;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;
import kotlinx.coroutines.Job;
import platform.VideoPlatformServer;

/** The preload worker caches a video's media, captions and poster and writes its album-art row, which the album-art loader reads back. */
@RunWith(RobolectricTestRunner.class)
public class VideoPreloadWorkerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aPreloadRunFillsTheCacheAndTheAlbumArtRow() throws Exception {
        VideoPlatformServer platform = VideoPlatformServer.start();
        WorkManagerTestInitHelper.initializeTestWorkManager(context);
        DownloadDatabase.instance = null;
        // The instance is cleared first, so getInstance opens a fresh database for this test.
        DownloadDatabase db = DownloadDatabase.getInstance(context);
        String media = platform.origin() + "/media/" + VideoPlatformServer.VIDEO_ID;
        String poster = media + "/poster.png";
        // The three caption arrays each hold one entry, given in the same order.
        Data input = new Data.Builder()
                .putString("manifest_uri", media + "/manifest.mpd")
                .putStringArray("caption_urls", new String[]{media + "/captions.vtt"})
                .putStringArray("caption_labels", new String[]{"English"})
                .putStringArray("caption_langs", new String[]{"en"})
                .putString("poster_url", poster)
                .putString("meta_data", "{\"title\":\"Demo lesson\"}")
                .putString("meta_url", platform.origin() + "/api/meta/" + VideoPlatformServer.VIDEO_ID)
                .putString("media_id", VideoPlatformServer.VIDEO_ID)
                .putString("language_code", "en")
                .build();
        // getResult().get() waits only for the enqueue operation, so the worker's asynchronous
        // part is covered by the polling below.
        WorkManager.getInstance(context).enqueue(new OneTimeWorkRequest.Builder(VideoPreloadWorker.class).setInputData(input).build()).getResult().get();
        // the worker hands the caching to a coroutine, which writes the row last
        for (int i = 0; i < 500 && DatabaseUtils.queryNumEntries(db.helper.getReadableDatabase(), "pre_cache_album_art") == 0; i++) {
            // The loop allows up to 500 rounds of 20 ms, about 10 s; if the row never appears, the
            // moveToFirst assertion fails.
            Thread.sleep(20);
        }
        try (Cursor row = db.helper.getReadableDatabase().query("pre_cache_album_art", null, null, null, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(poster, row.getString(row.getColumnIndexOrThrow("uri")));
            assertEquals("{\"title\":\"Demo lesson\"}", row.getString(row.getColumnIndexOrThrow("meta_data")));
            assertEquals("en", row.getString(row.getColumnIndexOrThrow("language_code")));
            // file_path names a file on disk, and a non-zero length shows the poster bytes were
            // actually written.
            assertTrue(new File(row.getString(row.getColumnIndexOrThrow("file_path"))).length() > 0);
        }
        Set<String> cached = DownloadUtils.getPreloadCache(context).getKeys();
        // Cache keys are full request URLs, and the set's toString is the failure message so that
        // a miss shows every key present.
        assertTrue(cached.toString(), cached.contains(media + "/seg1.m4s"));
        assertTrue(cached.toString(), cached.contains(media + "/captions.vtt"));

        // the album art comes from the cached poster file (the fallback does not exist)
        AlbumArtView view = new AlbumArtView(context);
        // The two 40 arguments are the requested width and height.
        AlbumArtLoader loader = new AlbumArtLoader(view, poster, Uri.fromFile(new File("missing.png")), 40, 40);
        // Java launches the suspend load through BuildersKt, on the IO dispatcher, passing the
        // continuation the coroutine supplies.
        Job job = BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getIO(), CoroutineStart.DEFAULT, (scope, continuation) -> loader.load(continuation));
        for (int i = 0; i < 500 && !job.isCompleted(); i++) {
            // The main looper is idled on each round so that any work the loader posts to the main
            // thread runs.
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertNotNull(view.getDrawable());
    }
}
