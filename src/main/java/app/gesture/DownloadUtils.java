/*
 * Lazily creates process-wide download objects in static fields and hands them out. These are the
 * HTTP factory with a cookie handler, the database provider, the main, preload and secondary
 * caches, the media3 DownloadManager with its DownloadController, and the notification helper.
 * Most getters are static synchronized, so each object is built once even when first requested
 * from several threads. getDownloader and getController both go through initDownloader, which
 * builds the provider, main cache and HTTP factory on its first run. The download directory is
 * resolved from the first context given and reused afterwards.
 */
package app.gesture;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import androidx.media3.exoplayer.offline.Download;

import androidx.media3.exoplayer.offline.DownloadCursor;
import androidx.media3.exoplayer.offline.DownloadIndex;
import androidx.media3.exoplayer.offline.DownloadManager;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

import androidx.media3.database.DatabaseProvider;
import androidx.media3.database.StandaloneDatabaseProvider;

import androidx.media3.datasource.DefaultHttpDataSource;

import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor;
import androidx.media3.datasource.cache.NoOpCacheEvictor;
import androidx.media3.datasource.cache.SimpleCache;

import org.json.JSONException;
import org.json.JSONObject;

import app.notification.NotificationHelper;

/** Utility methods for downloading media assets. */
public abstract class DownloadUtils {

    /**
     * Preferences file that holds the resolved secondary download path.
     */
    private static final String PREFS_FILE_NAME = "vdo_download";
    private static final String MANIFEST_FILE_DIR = "offlineVdos";
    /**
     * Subfolder for the main download cache, and resolveSecondaryPath treats any other stored
     * folder as secondary.
     */
    private static final String EXO_FOLDER = "exoplayer";

    /** Download cache that uses LruEvictor. */
    public static SimpleCache downloadCache;
    /**
     * Uses NoOpCacheEvictor, so nothing is evicted and it grows until its files are deleted.
     */
    public static SimpleCache preloadCache;
    /** secondary (optional) download cache that uses LruEvictor. */
    public static SimpleCache secondaryDownloadCache;
    public static DownloadManager downloadManager;
    public static DownloadController controller;
    public static StandaloneDatabaseProvider provider;
    public static File downloadDir;
    public static NotificationHelper notificationHelper;
    public static DefaultHttpDataSource.Factory httpFactory;

    /**
     * The first call installs a process-wide default CookieManager that accepts cookies only from
     * the original server, replacing any earlier default. Later calls return the same factory.
     */
    public static synchronized DefaultHttpDataSource.Factory getHttpFactory() {
        if (httpFactory == null) {
            CookieManager cookieMgr = new CookieManager();
            cookieMgr.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
            CookieHandler.setDefault(cookieMgr);

            httpFactory = new DefaultHttpDataSource.Factory();
            httpFactory.setUserAgent(userAgent);
        }

        return httpFactory;
    }

    /** custom user agent sent with download requests */
    public static final String userAgent = "VdoPlayer/1.4.1 (Linux; Android "
            + Build.VERSION.RELEASE + ") AndroidXMedia3/1.4.1";


    /** init secondary download cache if it hasn't been initialised already */
    public static synchronized void initSecondaryDownloads(Context context, String secondaryPath) {
        // Only the first call's path takes effect, and later paths are ignored. Building the cache
        // once matters because SimpleCache allows only one instance per folder.
        if (secondaryDownloadCache == null) {
            final File secondaryManifestDir = new File(secondaryPath);
            // A limit of Long.MAX_VALUE means size never triggers eviction in practice.
            secondaryDownloadCache = new SimpleCache(secondaryManifestDir, new LeastRecentlyUsedCacheEvictor(Long.MAX_VALUE), getDatabaseProvider(context));
        }
    }

    /** first resolves folder path for secondary downloads and persists it */
    public static String resolveSecondaryPath(Context context) {
        // check whether a secondary path has been previously saved else resolve now
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        // Any stored non-blank value, including "none", is returned as it is, and only a blank or
        // absent entry starts a scan.
        final String savedSecondaryPath = prefs.getString("secondaryDownloadPath", "");
        if (!savedSecondaryPath.trim().isEmpty()) {
            return savedSecondaryPath;
        }

        final DownloadManager downloadManager = DownloadUtils.getDownloader(context);
        final String exoFolder = DownloadUtils.getDownloadDir(context).getAbsolutePath() + File.separator + EXO_FOLDER;
        // The budget counts down only for readable entries stored in the main folder, and the loop
        // runs while it is zero or more, so up to six such entries are checked.
        int downloadCountToEvaluate = 5;
        String secondaryPath = null;
        try {
            DownloadIndex dbIdx1 = downloadManager.getDownloadIndex();
            // An empty state array asks the index for downloads in every state.
            final int[] states = new int[0];
            try (final DownloadCursor fdc = dbIdx1.getDownloads(states)) {
                while (fdc.moveToNext() && downloadCountToEvaluate >= 0) {
                    final Download download = fdc.getDownload();
                    final byte[] rawData = download.request.data;
                    try {
                        final JSONObject jsonData = new JSONObject(new String(rawData, StandardCharsets.UTF_8));
                        // getString throws when localStorageFolder is absent, so such entries are
                        // neither counted nor used.
                        final String retrievedFolder = jsonData.getString("localStorageFolder");
                        // For example, when the main folder is offlineVdos/exoplayer, an entry
                        // stored in any other folder becomes the secondary path and ends the scan.
                        if (!retrievedFolder.equals(exoFolder)) {
                            secondaryPath = retrievedFolder;
                            break;
                        }
                        downloadCountToEvaluate--;
                    } catch (JSONException jsonException) {
                        // entries without readable data are not counted
                    }
                }
            }
        } catch (IOException _ignored) {
            // An unreadable index is not a finding: nothing is stored, so a later call looks again.
            return "none";
        }
        // When no other folder turns up within the budget, "none" is stored, so later calls return
        // it without scanning.
        if (secondaryPath == null || secondaryPath.isEmpty()) {
            secondaryPath = "none";
        }
        // apply writes to disk asynchronously, but later reads through these preferences see the
        // value at once.
        prefs.edit().putString("secondaryDownloadPath", secondaryPath).apply();

        return secondaryPath;
    }

    /**
     * The manager runs downloads on a fixed pool of six threads. The controller is built right
     * after with the same HTTP factory and registers its observer on this manager.
     */
    public static synchronized void initDownloader(Context context) {
        if (downloadManager == null) {
            downloadManager = new DownloadManager(
                    context, getDatabaseProvider(context),
                    getDownloadCache(context), getHttpFactory() , Executors.newFixedThreadPool(6));
            controller = new DownloadController(context, getHttpFactory(), downloadManager);
        }
    }

    public static synchronized DatabaseProvider getDatabaseProvider(Context context) {
        if (provider == null) {
            provider = new StandaloneDatabaseProvider(context);
        }
        return provider;
    }

    public static synchronized SimpleCache getDownloadCache(Context context) {
        if (downloadCache == null) {
            final File downloadManifestDir = new File(DownloadUtils.getDownloadDir(context),
                    EXO_FOLDER);
            downloadCache = new SimpleCache(downloadManifestDir, new LeastRecentlyUsedCacheEvictor(Long.MAX_VALUE), getDatabaseProvider(context));
        }
        return downloadCache;
    }

    public static synchronized SimpleCache getPreloadCache(Context context) {
        if (preloadCache == null) {
            final File downloadManifestDir = new File(DownloadUtils.getDownloadDir(context),
                    "cache");
            // Lives in a cache folder next to the main cache folder under the download directory.
            preloadCache = new SimpleCache(downloadManifestDir, new NoOpCacheEvictor(), getDatabaseProvider(context));
        }
        return preloadCache;
    }

    /** getDownloadDir under the name DownloadTracker calls. */
    public static File getStorageDir(Context context) {
        return getDownloadDir(context);
    }

    /**
     * Uses app-specific external storage, or internal files when getExternalFilesDir returns null,
     * and appends offlineVdos to either, giving for example <external files>/offlineVdos. The
     * first result is kept for every later context.
     */
    public static synchronized File getDownloadDir(Context context) {

        if (downloadDir == null) {
            File downloadDir = context.getExternalFilesDir(null);
            String path;
            if (downloadDir != null) {
                path = downloadDir.getPath();
            } else {
                downloadDir = context.getFilesDir();
                path = downloadDir.getPath();
            }
            DownloadUtils.downloadDir = new File(path + File.separator + MANIFEST_FILE_DIR);
        }
        return downloadDir;
    }

    public static synchronized DownloadManager getDownloader(Context context) {
        initDownloader(context);
        return downloadManager;
    }

    /**
     * If the controller names a service class, that class is built by reflection through its
     * (Context, String) constructor. When reflection fails, or no service class is set, a plain
     * NotificationHelper is used with the same channel id. The controller must already exist, so
     * getController or initDownloader has to run first.
     */
    public static synchronized NotificationHelper getNotificationHelper(Context context) {
        if (notificationHelper == null) {
            Class<?> clazz = controller.serviceClass;
            if (clazz != null) {
                try {
                    Constructor<?> constructor = clazz.getConstructor(
                            Context.class, String.class);
                    notificationHelper = (NotificationHelper) constructor.newInstance(
                            context,
                            "download_channel");
                } catch (InvocationTargetException | NoSuchMethodException |
                        IllegalAccessException |
                        InstantiationException exception) {
                    Log.getStackTraceString(exception);
                }

            }

            if (notificationHelper == null) {
                notificationHelper = new NotificationHelper(context,
                        "download_channel");
            }
        }

        return notificationHelper;
    }

    public static synchronized DownloadController getController(
            Context context) {
        initDownloader(context);
        return controller;
    }
}
