package app.gesture;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;

import androidx.media3.common.MimeTypes;
import androidx.media3.exoplayer.offline.DefaultDownloadIndex;
import androidx.media3.exoplayer.offline.Download;
import androidx.media3.exoplayer.offline.DownloadRequest;
import androidx.media3.exoplayer.offline.DownloadService;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.download.DownloadDatabase;
import app.media.MediaManager;

/**
 * Test support for the download engine: a fresh engine per test (its singletons hold the previous
 * test's files) on a device that is online, a download seeded in the engine's own index as DownloadTracker writes it, waiting.
 */
public final class SavedDownloads {
    private SavedDownloads() {
    }

    public static void reset() {
        // The cache is released before being dropped. media3's SimpleCache refuses a second
        // instance on a folder that is still locked.
        if (DownloadUtils.downloadCache != null) {
            DownloadUtils.downloadCache.release();
        }
        DownloadUtils.downloadManager = null;
        DownloadUtils.controller = null;
        DownloadUtils.downloadCache = null;
        DownloadUtils.preloadCache = null;
        DownloadUtils.provider = null;
        DownloadUtils.downloadDir = null;
        DownloadUtils.notificationHelper = null;
        MediaManager.instance = null;
        DownloadDatabase.instance = null;
        // media3 keeps each download service's manager across services in a static map
        ((Map<?, ?>) ReflectionHelpers.getStaticField(DownloadService.class, "downloadManagerHelpers")).clear();
        // the device is online: media3's network requirement asks for a validated network
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // The active network is given the validated capability, without which media3's network
        // requirement holds downloads back.
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        Shadows.shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        Shadows.shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }

    /** A download of a 2 s video with a poster, in the given media3 state. */
    public static void seed(Context context, String mediaId, String title, int state) throws Exception {
        // A download that must really fetch its manifest passes its own URL to the overload below.
        seed(context, mediaId, title, state, "http://127.0.0.1:9/media/" + mediaId + "/manifest.mpd");
    }

    public static void seed(Context context, String mediaId, String title, int state, String manifest) throws Exception {
        // The poster is stored at posters/<mediaId>.png under the download dir, the path the
        // deletion tests check.
        File poster = new File(DownloadUtils.getDownloadDir(context), "posters/" + mediaId + ".png");
        poster.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(poster)) {
            // A 4×4 PNG is enough to be a real, decodable image.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The meta is a JSON string inside dlspec, which is itself a JSON string inside data, so
        // it is encoded twice.
        JSONObject spec = new JSONObject().put("dss.mid", mediaId).put("dss.meta", new JSONObject().put("title", title).put("duration", 2).toString());
        JSONObject data = new JSONObject().put("title", title).put("description", "d").put("posterPath", poster.getPath())
                .put("dlspec", spec.toString()).put("localStorageFolder", DownloadUtils.getDownloadDir(context) + "/exoplayer");
        DownloadRequest request = new DownloadRequest.Builder(mediaId, Uri.parse(manifest))
                .setMimeType(MimeTypes.APPLICATION_MPD).setData(data.toString().getBytes(StandardCharsets.UTF_8)).build();
        long now = System.currentTimeMillis();
        // This writes straight into media3's index with a content length of 1000 bytes. media3's
        // Download requires a failure reason exactly when the state is failed. A stopped download
        // is given stop reason 1.
        new DefaultDownloadIndex(DownloadUtils.getDatabaseProvider(context)).putDownload(new Download(request, state, now, now,
                1000L, state == Download.STATE_STOPPED ? 1 : Download.STOP_REASON_NONE,
                state == Download.STATE_FAILED ? Download.FAILURE_REASON_UNKNOWN : Download.FAILURE_REASON_NONE));
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static boolean waitFor(BooleanSupplier condition) {
        // 500 rounds of 20 ms give about 10 s. Unlike Receiver.until, the condition is checked
        // after each idle and the result is returned for the caller to assert.
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return false;
    }
}
