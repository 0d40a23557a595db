/*
 * Prepares a playback load by resolving the media key id from the playback info. It checks the
 * download index for an offline copy and whether its DRM keys have expired, then finds or creates
 * the tracked reporting session. Metadata JSON then comes from one of five places: a built-in
 * default, the offline task, a stored database row, a pre-cache table, or a network fetch. Every
 * one of these paths except the offline task ends in saveMeta, which reconciles language data,
 * records title, duration and techs on the session, posts the metadata to the main thread,
 * persists it and resolves the tech on a background thread. Network outcomes arrive through the
 * FetchListener callbacks, and errors reach the delegate only while it still plays the same
 * request.
 */
package app.player;

import android.content.ContentValues;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;

import androidx.appcompat.widget.Language;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.media3.exoplayer.offline.Download;
import androidx.media3.exoplayer.offline.DownloadIndex;

import app.cast.CastMediaLoader;
import app.dispatch.ErrorDetail;
import app.dispatch.PlaybackMode;
import app.dispatch.TaskRunnable;
import app.player2.PlaybackInfo;
import app.player2.PlaybackSnapshot;
import player.core.FetchListener;
import player.core.MetaFetcher;
import player.core.PlayerErrors;
import app.dispatch2.TaskDispatcher;
import app.download.DownloadDatabase;
import drm.DrmUtils;
import app.model.PlayerError;
import reporting.SessionEvents;
import app.net.ErrorOverrides;
import app.download2.LanguageFetcher;
import media.MediaItemDetail;
import app.gesture.DownloadController;
import app.gesture.DownloadUtils;
import receiver.RetryReceiver;
import app.download.session.ConfigParseException;
import app.download.session.DeviceInfo;
import app.download.session.PlaybackSession;
import app.download.session.PlayerConfigParser;
import session.TrackedSession;
import app.download.state.DownloadStateEvent;
import timing.DurationCallback;
import app.text.PlayerUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one playbackId; it is the metadata fetcher's listener, so the fetch outcome
 * comes back into onStatus, onError or onTiming on this object.
 */
public final class LoadSpecPreparer implements FetchListener {
    public final Context context;
    public final PlaybackInfo config;
    public final boolean useCronet;
    public final PlaybackSnapshot sourceInfo;
    public final String playbackId;
    public final DownloadDatabase offlineDatabase;
    public final PlayerDelegate player;
    /**
     * Built in the constructor and started by fetchMeta only when no default, offline, stored or
     * pre-cached metadata is available.
     */
    public final MetaFetcher metaFetcher;

    /**
     * Latest metadata JSON, set by whichever path in fetchMeta or onTiming produced it.
     */
    public String metaJson;
    public String metaUrl;
    /**
     * Set by prepare from getMetaString; used for download-index lookups and as the session cache
     * key.
     */
    public String keyId;
    /**
     * Stays null when neither the cache nor session creation yields one; onStatus, onTiming,
     * storeMetaData and saveMeta check for null before using it.
     */
    public PlaybackSession metaSession;
    public PlaybackMode loadOptions;
    /**
     * Set by checkOfflineKeys from the download request's "saved_offline" flag; when true,
     * getOfflineLicenseJson returns empty JSON and prepare skips the alias/title index lookup.
     */
    public boolean savedOffline = false;
    /**
     * Last download-index record found for keyId, or null; getDssMeta and getOfflineLicenseJson
     * read its request.
     */
    public Download offlineEntry = null;
    /**
     * Checked by prepare, which throws when set, and by the callbacks and fetch paths, which then
     * skip saving metadata or reporting network errors.
     */
    public boolean released = false;
    public int retryCount = 0;
    // Main-looper handler for UI-thread work.
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    // Receives retry-playback broadcasts.
    public final RetryReceiver retryReceiver = new RetryReceiver(this, 12);
    // mainHandler and retryReceiver under the names PlaybackSession uses
    public final Handler handler = mainHandler;
    public final RetryReceiver receiver = retryReceiver;
    /**
     * Request object passed to prepare; reportError forwards an error only when the delegate's
     * current mediaSource is this same object.
     */
    public Object owner;

    public LoadSpecPreparer(Context context, String playbackId, PlaybackInfo config,
            PlaybackSnapshot sourceInfo, boolean useCronet,
            DownloadDatabase offlineDatabase, PlayerDelegate player) {
        this.context = context;
        this.config = config;
        this.useCronet = useCronet;
        this.sourceInfo = sourceInfo;
        this.playbackId = playbackId;
        this.offlineDatabase = offlineDatabase;
        this.player = player;
        this.metaFetcher = new MetaFetcher(context);
        // The retry receiver listens for the local retry broadcast from construction onward, not
        // just after prepare.
        LocalBroadcastManager.getInstance(context)
                .registerReceiver(retryReceiver,
                        new IntentFilter("vdo-action-retry-playback"));
    }

    /**
     * Filters the parser's tech list through enabledTechs, then returns the type of the first tech
     * that qualifies; an empty enabledTechs keeps the parser's list as is.
     */
    public static StreamType findStreamType(PlayerConfigParser parser, String[] enabledTechs,
                                            String parentOrToken) throws JSONException {
        String[] techs = parser.getTechList();
        if (enabledTechs.length != 0) {
            List<String> techSet = Arrays.asList(techs);
            List<String> configSet = Arrays.asList(enabledTechs);
            String nor = "-";
            ArrayList<String> excludedTechs = new ArrayList<>();
            ArrayList<String> matchedTechList = new ArrayList<>();
            // With "*", the result starts as the parser's whole list in its own order; without it,
            // entries are kept in enabledTechs order and only if the parser lists them, so unknown
            // names drop out.
            boolean hasAll = configSet.contains("*");
            if (hasAll) {
                matchedTechList.addAll(techSet);
            }
            // "*" selects every tech; an entry starting with "-" excludes that tech.
            for (String item : configSet) {
                if (item.startsWith(nor)) {
                    excludedTechs.add(item.substring(1));
                    continue;
                }
                if (hasAll || !techSet.contains(item)) {
                    continue;
                }
                matchedTechList.add(item);
            }
            // Exclusions apply after matching, e.g. parser [dash, hlse, h6] with enabled ["*",
            // "-dash"] leaves [hlse, h6], while enabled ["h6", "dash", "x"] leaves [h6, dash].
            matchedTechList.removeAll(excludedTechs);
            techs = matchedTechList.toArray(new String[0]);
        }
        Arrays.toString(techs);
        int i = 0;
        int length = techs.length;
        while (i < length) {
            String techName = techs[i];
            // Dash is chosen when the license lookup throws, when there is no Widevine license
            // server, or when the device security level is supported; otherwise the loop moves on
            // to the next tech.
            if ("dash".equals(techName)) {
                String licenseServer;
                try {
                    licenseServer = parser.getWidevineLicenseServer();
                } catch (JSONException e) {
                    return StreamType.DASH;
                }
                if (licenseServer == null || PlayerUtils.isSecurityLevelSupported()) {
                    return StreamType.DASH;
                }
            } else if ("hlse".equals(techName)) {
                // Hlse ends the search either way: HLSE for a non-JWT token, but null for a JWT
                // without trying later techs.
                return !PlayerUtils.isJwtToken(parentOrToken) ? StreamType.HLSE : null;
            } else if ("h6".equals(techName)) {
                return StreamType.H6;
            }
            i++;
        }
        // Reached when filtering left nothing or no tech qualified, e.g. only a dash entry that
        // needs an unsupported security level.
        return null;
    }

    /**
     * Builds offline license JSON from the stored key id and the manifest's full path; throws
     * IllegalStateException when either is missing.
     */
    public static String getOfflineKeyJson(DownloadDatabase db, String id) throws JSONException {
        String keyIdStr = db.getKeyId(id);
        String manifestPath = null;
        // Locks the database object so this read is serialized with other code that synchronizes
        // on it.
        synchronized (db) {
            SQLiteDatabase database = db.dbHelper.getReadableDatabase();
            String selection = "mediaId = ?";
            String[] selectionArgs = new String[] {id};
            String[] columns = { "mediaId",
                    "filePath", "manifest" };
            Cursor cursor = database.query("offline_vdos", columns
                    , selection, selectionArgs, null, null, null);
            try {
                // Only the first matching row is read; the path is formed only when both filePath
                // and manifest are non-empty, e.g. "dir" and "m.mpd" give "dir/m.mpd" on a "/"
                // separator.
                if (cursor.moveToFirst()) {
                    String column = "filePath";
                    String filepath = cursor.getString(cursor.getColumnIndexOrThrow(column));
                    column = "manifest";
                    String manifest = cursor.getString(cursor.getColumnIndexOrThrow(column));
                    if (!(PlayerUtils.isNullOrEmpty(filepath)
                            || PlayerUtils.isNullOrEmpty(manifest))) {
                        manifestPath = filepath + File.separator + manifest;
                    }
                } else {
                    char[] hexDigits = PlayerUtils.HEX_DIGITS;
                }
            } catch (Throwable th) {
                if (cursor != null) {
                    cursor.close();
                }
                throw th;
            }
            cursor.close();
        }
        if (keyIdStr == null || manifestPath == null) {
            throw new IllegalStateException("Invalid entry");
        }
        JSONObject json = new JSONObject();
        json.put("ext_manf", manifestPath);
        json.put("ext_kt", "ksid");
        json.put("ext_k", keyIdStr);
        return json.toString();
    }

    /**
     * Non-live configs that cannot play offline derive the id by decoding the title; live ones,
     * and those that can play offline, use drmKey.
     */
    public static String getMetaString(PlaybackInfo config) throws UnsupportedEncodingException,
            JSONException {
        if (!config.live && !PlayerUtils.canPlayOffline(config)) {
            return PlayerUtils.decodeVideoId(config.title);
        }
        return config.drmKey;
    }

    /**
     * Parses title, duration and tech list from the metadata and stores them on the tracked
     * session; a null session does nothing.
     */
    public static void storeMetaData(PlaybackSession session, String metaJson, PlaybackInfo config)
            throws UnsupportedEncodingException, JSONException {
        if (session == null) {
            return;
        }
        session.recordEvent("gotMeta", metaJson);
        // Unlike getMetaString, only the live flag picks drmKey here, so a non-live
        // offline-capable config still decodes its title.
        String videoId = config.live ? config.drmKey : PlayerUtils.decodeVideoId(config.title);
        PlayerConfigParser parser = new PlayerConfigParser(metaJson);
        String[] techs = new String[0];
        try {
            techs = parser.getTechList();
        } catch (JSONException e) {
            // Keep the empty list when the tech list cannot be read.
        }
        long duration = parser.getDurationMs();
        int durationSeconds;
        // Milliseconds are truncated to whole seconds, e.g. 125500 ms gives 125; zero or negative
        // durations become 0.
        if (duration > 0) {
            durationSeconds = (int) (duration / 1000);
        } else {
            durationSeconds = 0;
        }
        String title = parser.getTitle();
        TrackedSession tracked = (TrackedSession) session;
        // A closed session gets the event recorded above but no stored metadata.
        if (tracked.closed) {
            return;
        }

        JSONArray techJson = new JSONArray();
        int length = techs.length;
        int i = 0;
        while (i < length) {
            techJson.put(techs[i]);
            i++;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("id", videoId);
            json.put("title", title);
            json.put("duration", durationSeconds);
            json.put("tech", techJson);
        } catch (JSONException e) {
            Log.getStackTraceString(e);
            String deviceTag = DeviceInfo.manufacturer;
            return;
        }
        // Both values are set under the session's lock so code that synchronizes on it sees them
        // together.
        synchronized (tracked) {
            tracked.metaJson = json;
            tracked.durationUpdate = new DurationCallback(durationSeconds, 9);
        }
    }

    /**
     * Reads the download request's data as UTF-8 JSON; unparseable data counts as not saved
     * offline.
     */
    public static boolean isSavedOffline(Download offlineEntry) {
        JSONObject entryJson;
        try {
            entryJson = new JSONObject(new String(offlineEntry.request.data, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            Log.getStackTraceString(e);
            entryJson = null;
        }
        return entryJson != null ? entryJson.optBoolean("saved_offline", false) : false;
    }

    /**
     * Returns (present, expired) for the key id and, as a side effect, sets offlineEntry and
     * savedOffline; a null id or missing entry gives (false, false).
     */
    public final synchronized Pair checkOfflineKeys(Context context, String keyId) {
        if (keyId == null) {
            Boolean tk = Boolean.FALSE;
            return new Pair<>(tk, tk);
        }
        DownloadController controller = DownloadUtils.getController(context);
        try {
            offlineEntry = ((DownloadIndex) controller.downloadIndex).getDownload(keyId);
            if (offlineEntry == null) {
                Boolean tk = Boolean.FALSE;
                return new Pair<>(tk, tk);
            } else {
                savedOffline = isSavedOffline(offlineEntry);
                // Expiry is only checked for entries not saved offline; saved-offline entries
                // return (true, false).
                if (!savedOffline) {
                    DownloadStateEvent state = DownloadStateEvent.from(offlineEntry);
                    boolean keysExpired = state.isExpired(context);
                    // An expired key is reported as error 6187 here, so prepare can return without
                    // reporting it again.
                    if (keysExpired) {
                        ErrorDetail errorDetail = new ErrorDetail("DRM KEYS EXPIRED", null, -1,
                            null);
                        PlaybackError error = new PlaybackError(6187,
                            PlayerErrors.getErrorMessage(6187), errorDetail);
                        reportError(error);
                    }
                    return new Pair<>(Boolean.TRUE, keysExpired);
                }
                return new Pair<>(Boolean.TRUE, Boolean.FALSE);
            }
        } catch (Exception e) {
            Log.getStackTraceString(e);
            char[] hexDigits = PlayerUtils.HEX_DIGITS;
            DownloadDatabase db = DownloadDatabase.getInstance(context);
            db.reportError(e, null, true);
            Boolean tk = Boolean.FALSE;
            return new Pair<>(tk, tk);
        }
    }

    @Override
    public final void onStatus(int statusCode, String url, boolean cronetEnabled) {
        JSONObject json = new JSONObject();
        try {
            json.put("metaUrl", url);
            json.put("statusCode", statusCode);
            json.put("isCronetEnabled", cronetEnabled);
            PlaybackSession session = this.metaSession;
            if (session != null) {
                session.recordEvent("metaFailed", json.toString());
            }
        } catch (Exception e) {
        }
    }

    @Override
    public final void onError(int statusCode, String errBody, Throwable cause, String url) {
        if (cause != null) {
            cause.toString();
        }
        if (this.released) {
            return;
        }
        String bodyMessage = null;
        int errorCode = 5135;
        // A 404 keeps code 5135 and takes the message from the error body; other 4xx map to 5122
        // and 5xx to 5123, e.g. 503 gives 5123.
        if (statusCode >= 400 && statusCode < 500) {
            if (statusCode == 404)
                try {
                    // An unparseable body falls back to "Invalid video parameters"; a parseable
                    // body without "message" yields an empty string, which leaves the default
                    // message in place.
                    bodyMessage = new JSONObject(errBody).optString("message");
                } catch (JSONException e) {
                    Log.getStackTraceString(e);
                    bodyMessage = "Invalid video parameters";
                }
            else
                errorCode = 5122;
        } else if (statusCode >= 500 && statusCode < 600) {
            errorCode = 5123;
        } else {
            // Outside the HTTP error ranges (e.g. status 0), an IOException cause gives 5124 and
            // anything else 5120.
            if (!(cause instanceof IOException))
                errorCode = 5120;
            else
                errorCode = 5124;
        }
        String errorType = "MetaFetchFailure";
        if (cause != null) {
            // The cause's class name replaces the generic error type so the report shows what kind
            // of failure occurred.
            errorType = cause.getClass().getSimpleName();
        }
        ErrorDetail errorDetail = new ErrorDetail(errorType, url, statusCode, errBody);
        String errorMessage = PlayerErrors.getErrorMessage(errorCode);
        if (bodyMessage != null && !bodyMessage.isEmpty()) {
            errorMessage = bodyMessage;
        }
        PlaybackError error = new PlaybackError(errorCode, errorMessage, errorDetail);
        reportError(error);
    }

    @Override
    public final void onTiming(String metaJson, long timing, String metaUrl) {
        this.metaJson = metaJson;
        this.metaUrl = metaUrl;
        PlaybackSession session = this.metaSession;
        if (session != null) {
            TrackedSession tracked = (TrackedSession) session;
            if (!tracked.closed) {
                synchronized (tracked) {
                    tracked.timingMs = timing;
                }
            }
        }
        if (!this.released)
            saveMeta(metaJson, null);
    }

    /** prepare under the name PlayerDelegate calls */
    public final void load(Context context, Object owner) {
        prepare(context, owner);
    }

    /**
     * Resolves the key id, checks for an offline copy and its keys, sets up loadOptions and the
     * session, then starts the metadata fetch; calling it after release throws.
     */
    public final void prepare(Context context, Object owner) {
        PlaybackInfo config = this.config;
        if (this.released) {
            throw new IllegalStateException();
        }
        this.owner = owner;
        String id;
        try {
            // Invalid playback info is reported as 4101 and stops preparation before loadOptions
            // or the session are set up.
            id = keyId = getMetaString(config);
        } catch (UnsupportedEncodingException | JSONException |
                IllegalArgumentException e) {
            Throwable th = e;
            Log.getStackTraceString(th);
            ErrorDetail errorDetail = new ErrorDetail("InvalidPI", null, -1, th.getMessage());
            PlaybackError error = new PlaybackError(4101,
                PlayerErrors.getErrorMessage(4101), errorDetail);
            reportError(error);
            return;
        }
        boolean noLocalCopy = false;
        boolean live = config.live;
        boolean checkOffline;
        // Equivalent to checkOffline = live || savedOffline.
        if (!live && !savedOffline)
            checkOffline = false;
        else
            checkOffline = true;
        // For an entry not yet known to be saved offline that has both alias and title, a missing
        // download-index entry marks noLocalCopy; a null id or an IOException in the lookup also
        // leaves bool false.
        if (!savedOffline && config.alias != null && config.title != null) {
            boolean bool = false;
            if (id != null) {
                DownloadController controller = DownloadUtils.getController(this.context);
                try {
                    offlineEntry = ((DownloadIndex) controller.downloadIndex).getDownload(keyId);
                    bool = (offlineEntry != null);
                } catch (IOException e) {
                    Log.getStackTraceString(e);
                }
            }
            if (!bool) {
                noLocalCopy = true;
            }
        }
        // Defaults to (false, false) so that the expiry return below cannot fire when the key
        // check is skipped.
        Pair keyCheck = new Pair<>(Boolean.FALSE, Boolean.FALSE);
        if ((checkOffline ||
                savedOffline) && !noLocalCopy) {
            keyCheck = checkOfflineKeys(context, keyId);
        }
        loadOptions = new PlaybackMode();
        loadOptions.checkOffline = checkOffline;
        loadOptions.noLocalCopy = noLocalCopy;
        loadOptions.savedOffline = savedOffline;
        loadOptions.keyId = keyId;
        // Sessions are cached per (key id, offline flag), as the reporter reads them, so the same
        // media gets separate sessions for streaming and offline.
        metaSession = PlayerConfigParser.getInstance().getCachedEntry(keyId,
                loadOptions.isOffline());
        boolean downloaded = config.offline;
        // A session created here is cached under (key id, offline flag). If creation fails the
        // session stays null, and later code skips what needs it.
        if (metaSession == null) {
            PlayerConfigParser registry = PlayerConfigParser.getInstance();
            String mediaId = keyId;
            String deviceName = config.alias;
            String videoTitle = config.title;
            String drmSharedSecret = config.playerId;
            // The new session and its cache key use !isStreaming as the offline flag.
            boolean isStreaming = loadOptions.isStreaming();
            TrackedSession tracked = null;
            try {
                tracked = DrmUtils.createTrackedSession(context, mediaId, videoTitle, deviceName,
                    !isStreaming, DrmUtils.getDeviceId(context), drmSharedSecret, downloaded);
                Pair mediaIdAndStreaming = new Pair<>(mediaId, !isStreaming);
                ((ConcurrentHashMap) registry.source).put(mediaIdAndStreaming, tracked);
            } catch (ConfigParseException e) {
                Log.getStackTraceString(e);
            }
            metaSession = tracked;
        }
        // Expired keys were already reported by checkOfflineKeys, so preparation stops before any
        // metadata fetch.
        if (live || savedOffline) {
            Pair checkOfflineKeys = keyCheck;
            boolean keyPresent = (Boolean) checkOfflineKeys.first;
            boolean keyExpired = (Boolean) checkOfflineKeys.second;
            if (keyPresent && keyExpired) return;
        }

        // Runs a TaskDispatcher on its own thread; quitSafely lets the already queued task finish
        // before the looper stops, so the thread ends after it.
        HandlerThread cdmThread = new HandlerThread("LoadSpecPreparer-cdm");
        cdmThread.start();

        Looper looper = cdmThread.getLooper();

        Handler cdmHandler = new Handler(looper);
        cdmHandler.post(new TaskDispatcher(this, 12));
        cdmThread.quitSafely();
        if (!this.released) {
            fetchMeta(keyId, config.playerId);
        }
    }

    /**
     * Logs the error to the session, then forwards it to the delegate as a PlayerError if its
     * cause is present and not marked handled.
     */
    public final void reportError(PlaybackError error) {
        try {
            SessionEvents.logError(metaSession, "LoadSpecPreparer", PlayerUtils.getNetworkType(context), error);
        } catch (Exception e) {
            Log.getStackTraceString(e);
        }
        if (error != null) {
            ErrorDetail cause = error.cause;
            if (cause != null) {
                if (!cause.handled) {
                    PlayerError error1 = new PlayerError(error.errorCode, error.errorMessage,
                        cause.statusCode);
                    Object owner1 = this.owner;
                    PlayerDelegate delegate = this.player;
                    // The delegate's thread guard is checked before its state and current request
                    // are read.
                    delegate.threadGuard.check();
                    error1.toString();
                    // Forwarded only while the delegate is in state 2 and its mediaSource is the
                    // same object that was passed to prepare, so errors from a superseded request
                    // are dropped.
                    if (delegate.state == 2) {
                        app.player.PlaybackSession currentRequest = delegate.mediaSource;
                        if (currentRequest != null)
                            if (currentRequest == owner1
                                ) {
                                TaskRunnable task = new TaskRunnable(22, delegate, error1);
                                delegate.mainHandler.post(task);
                            }
                    }
                }
            }
        }
    }

    /**
     * Chooses where metadata comes from, in order: built-in default, offline task, stored
     * media_item_detail row, pre-cache table, network fetch.
     */
    public final void fetchMeta(String videoId, String playerId) {
        PlaybackInfo config = this.config;
        if (PlayerUtils.canPlayOffline(config)) {
            // Configs that can play offline use this built-in default metadata with no database or
            // network access.
            String defaultMeta = "{\n  \n  \"audioOnly\": false,\n  \"ralroniaBranding\": true,\n  \"enableReportBug\": true,\n  \"aspectRatio\": 1,\n  \"playerConfig\": {\n    \"options\": {\n      \"collapseInSettings\": [\n        \"chapters\"\n      ],\n      \"confirmBeforeAutoResume\": false,\n      \"enableAirPlay\": true,\n      \"enableAutoResumeLocal\": true,\n      \"enableCaptionSearch\": true,\n      \"enableChromecast\": false,\n      \"enableChapters\": true,\n      \"enableDoubleTapSkip\": true,\n      \"enableKeyboardShortcuts\": true,\n      \"enableLockControls\": true,\n      \"enablePiP\": false,\n      \"enableChromecast\": false,\n      \"enableReportBug\": true,\n      \"enableSaveOffline\": false,\n      \"hideControlsOnPause\": true,\n      \"playbackSpeedOptions\": [\n        0.25,\n        0.5,\n        0.75,\n        1,\n        1.25,\n        1.5,\n        1.75,\n        2\n      ],\n      \"primaryColor\": \"#FF0000\",\n      \"showBackward\": true,\n      \"showCaptionsControl\": true,\n      \"showForward\": true,\n      \"showFullScreen\": true,\n      \"showPlayPauseBtn\": true,\n      \"showProgressBar\": true,\n      \"showQualityControl\": true,\n      \"showReplayAtEnd\": true,\n      \"showScrubbingPreview\": false,\n      \"showSpeedControl\": true,\n      \"showTimeText\": true,\n      \"showVolume\": true,\n      \"skipDuration\": 10,\n      \"conserveVolumeAcrossSession\": true,\n      \"conserveSpeedAcrossSession\": true,\n      \"conserveQualityAcrossSession\": true,\n      \"conserveSelectedCaptionLanguage\": true,\n      \"initialPlayButtonShape\": \"circle\",\n      \"initialDurationPosition\": \"none\"\n    }\n  }\n}";
            this.metaJson = defaultMeta;
            if (!this.released) {
                saveMeta(defaultMeta, null);
            }
            return;
        }
        // Offline loads hand drmKey to a MetadataFetchTask in mode 1 on a separate thread, which
        // quitSafely ends after that task runs; saveMeta is not called on this path.
        if (loadOptions.isOffline()) {
            HandlerThread thread = new HandlerThread("LoadSpecPreparer");
            thread.start();
            Looper looper = thread.getLooper();
            Handler handler = new Handler(looper);
            MetadataFetchTask action = new MetadataFetchTask(this, config.drmKey, 1);
            handler.post(action);
            thread.quitSafely();
            return;
        }
        DownloadDatabase db = DownloadDatabase.getInstance(context);
        MediaItemDetail mediaDetail = null;
        SQLiteDatabase sql = db.dbHelper.getReadableDatabase();
        String detailSelection = "media_Id = ?";
        String[] detailArgs = { videoId };
        String[] columns = {
            "media_Id",
            "cs_session_id", "meta_data", "b64Annotations"
        };
        // saveMeta empties this table before writing its single row under config.drmKey, so a hit
        // here is the row last saved for this id.
        Cursor cursor = sql.query("media_item_detail",
            columns, detailSelection, detailArgs, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                String mediaId = cursor.getString(cursor.getColumnIndexOrThrow("media_Id"));
                String sessionId = cursor.getString(cursor.getColumnIndexOrThrow("cs_session_id"));
                String metaData = cursor.getString(cursor.getColumnIndexOrThrow("meta_data"));
                String annotations = cursor.getString(cursor.getColumnIndexOrThrow("b64Annotations"));
                mediaDetail = new MediaItemDetail(mediaId, sessionId, metaData,
                    annotations, 9);
            }
        } catch (Throwable th) {
            // Cursor close failures are attached as suppressed to the original exception before
            // rethrowing it.
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable th2) {
                    th.addSuppressed(th2);
                }
            }
            throw th;
        }
        cursor.close();

        if (mediaDetail != null) {
            Object metaData = mediaDetail.metaData;
            String str = (String) metaData;
            this.metaJson = str;
            if (!this.released) {
                // Stored annotations are passed to saveMeta only when useCronet is set; otherwise
                // null is passed.
                if (!this.useCronet) {
                    metaData = null;
                } else {
                    metaData = (String) mediaDetail.annotations;
                }
                saveMeta(str, (String) metaData);
            }
        }
        else {
            // The base URL comes from a system property with a built-in default; "/player/" and
            // the player id are appended only for a non-empty player id.
            this.metaUrl = (System.getProperty("welnevio.platform", "https://dev.video-host.example") + "/api/meta/").concat(videoId);
            if (playerId != null && !playerId.isEmpty()) {
                this.metaUrl = this.metaUrl + "/player/" + playerId;
            }
            // The pre-cache table is keyed by the URL's path rather than the full URL, plus the
            // language from config.quality when that is non-null.
            String path = Uri.parse(this.metaUrl).getPath();
            String cachedMeta = null;
            String lang = config.quality;
            synchronized (db) {
                SQLiteDatabase database = db.dbHelper.getReadableDatabase();
                String selection = "meta_url = ? AND language_code = ?";
                if (lang == null) {
                    selection = "meta_url = ?";
                }
                String[] selectionArgs = (lang != null) ? new String[]{path, lang} : new String[]{path};

                Cursor albumCursor = database.query("pre_cache_album_art",
                    new String[]{"meta_data"}, selection, selectionArgs, null, null, null);
                if (albumCursor != null) {
                    if (albumCursor.moveToFirst()) {
                        cachedMeta = albumCursor.getString(albumCursor.getColumnIndexOrThrow("meta_data"));
                    }
                    albumCursor.close();
                }
            }
            // An empty cached value counts as missing; the network result then arrives through
            // onTiming, onError or onStatus.
            if (cachedMeta != null && !cachedMeta.isEmpty()) {
                if (!this.released) {
                    saveMeta(cachedMeta, null);
                }
            } else {
                metaFetcher.start(metaUrl, config.quality, config, this);
            }
        }
    }

    /**
     * Reads the "dlspec" string from the offline request's JSON data, parses it as JSON and
     * returns its "dss.meta"; returns null without an offline entry and throws JSONException if
     * either key is absent.
     */
    public final String getDssMeta() throws JSONException {
        Download entry = offlineEntry;
        JSONObject entryJson = null;
        String dlspec;
        if (entry != null) {
            entryJson = new JSONObject(
                    new String(entry.request.data, StandardCharsets.UTF_8));
        }
        if (entryJson != null) {
            dlspec = entryJson.getString("dlspec");
        } else {
            dlspec = null;
        }
        if (dlspec != null) {
            return new JSONObject(dlspec).getString("dss.meta");
        }
        return null;
    }

    /**
     * Common end point for every metadata source except the offline task; the language step and
     * session storage each log their own failures so the later steps still run.
     */
    public final void saveMeta(String metaJson, String base64Annotations) {
        PlaybackInfo config = this.config;
        Context context = this.context;
        try {
            PlayerConfigParser parser = new PlayerConfigParser(metaJson);
            Language languageInfo = parser.getLanguage();
            CastMediaLoader controller = CastMediaLoader.getInstance(context);
            Language localLangInfo = controller.readLanguage(languageInfo.language);

            String languageCode;
            // Taken as a whole, languages are fetched when nothing is stored locally, when the
            // language name differs ignoring case, or when the hashes differ; otherwise the stored
            // language's overrides are applied.
            boolean needsFetch = ((localLangInfo == null) && !PlayerUtils.isNullOrEmpty(languageInfo.hash))
                    || (localLangInfo == null)
                    || !languageInfo.language.equalsIgnoreCase(localLangInfo.language)
                    || !Objects.equals(languageInfo.hash, localLangInfo.hash);
            if (needsFetch) {
                LanguageFetcher store = new LanguageFetcher(context);
                store.fetchLanguages(parser.getLanguage());
            } else {
                languageCode = localLangInfo.language;
                ErrorOverrides overrides = ErrorOverrides.getInstance(context);
                overrides.applyOverride(context, null, languageCode);
            }
        } catch (Exception e) {
            Log.getStackTraceString(e);
        }
        try {
            PlaybackSession session = metaSession;
            LoadSpecPreparer.storeMetaData(session, metaJson, config);
        } catch (Exception e2) {
            Log.getStackTraceString(e2);
        }
        // Metadata is delivered on the main thread through a MetadataFetchTask in mode 0.
        MetadataFetchTask action = new MetadataFetchTask(this, metaJson, 0);
        mainHandler.post(action);
        DownloadDatabase db = DownloadDatabase.getInstance(context);
        String mediaId = config.drmKey;
        // Without a session the row is stored with no session id.
        String sessId = this.metaSession != null ? this.metaSession.sessionId : null;
        SQLiteDatabase database = db.dbHelper
            .getReadableDatabase();
        // The table is emptied first, so it keeps only this latest row, keyed by config.drmKey.
        database.execSQL("delete from media_item_detail");
        ContentValues values = new ContentValues();
        String column = "media_Id";
        values.put(column, mediaId);
        values.put("cs_session_id", sessId);
        column = "meta_data";
        values.put(column, metaJson);
        values.put("b64Annotations", base64Annotations);
        db.insertOrReplace(values, "media_item_detail");
        // Tech resolution runs on its own thread; quitSafely lets the posted task finish, after
        // which the thread ends.
        HandlerThread handlerThread = new HandlerThread("bgThread");
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        Handler handler = new Handler(looper);
        TechResolveTask runnable = new TechResolveTask(this, metaJson, base64Annotations, 0);
        handler.post(runnable);
        handlerThread.quitSafely();
    }

    /**
     * Saved-offline entries return "{}". Otherwise offlineEntry must be set, and its key bytes are
     * Base64-encoded with Base64.DEFAULT, the mode that adds line breaks.
     */
    public final String getOfflineLicenseJson() throws JSONException {
        if (this.savedOffline) {
            return new JSONObject().toString();
        }
        String keySetId = Base64.encodeToString(this.offlineEntry.request.keySetId, Base64.DEFAULT);
        if (keySetId == null) {
            throw new IllegalStateException("Invalid entry");
        }
        JSONObject json = new JSONObject();
        // Unlike getOfflineKeyJson, no manifest path is supplied; only the key set id carries the
        // license.
        json.put("ext_manf", "");
        json.put("ext_kt", "ksid");
        json.put("ext_k", keySetId);
        return json.toString();
    }
}
