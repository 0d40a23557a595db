package app.license;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

import app.download.session.PlayerConfigParser;
import app.model.DrmConfig;
import app.player2.PlaybackInfo;
import app.text.PlayerUtils;

/**
 * What the cast player derives from an item's playbackInfo token (Base64 JSON holding "videoId")
 * and its meta JSON.
 */
public final class LicenseUtils {
    private LicenseUtils() {
    }

    /** The path of the item's meta under the platform's /api/meta/: its video id. */
    public static String getMetaPath(String playbackInfo) throws UnsupportedEncodingException, JSONException {
        return PlayerUtils.decodeVideoId(playbackInfo);
    }

    /** The streamed item's info (type 1) from its meta: video id, title, description, duration. */
    public static DrmConfig parseDrmConfig(PlaybackInfo playbackInfo, String meta) throws UnsupportedEncodingException, JSONException {
        PlayerConfigParser parser = new PlayerConfigParser(meta);
        return new DrmConfig(1, PlayerUtils.decodeVideoId(playbackInfo.title), parser.getTitle(), parser.getDescription(), parser.getDurationMs());
    }

    /** The same info for an item adopted from the receiver, whose meta came in its custom data. */
    public static DrmConfig parseReceiverDrmConfig(PlaybackInfo playbackInfo, String meta) throws UnsupportedEncodingException, JSONException {
        return parseDrmConfig(playbackInfo, meta);
    }

    /** The format carrying the Widevine init data of the download's manifest (spec.cacheKey). */
    public static androidx.media3.common.Format resolveKeys(android.content.Context context, app.download.MediaSpec spec) throws app.download.ProxyException {
        try {
            androidx.media3.datasource.DataSource dataSource = app.gesture.DownloadUtils.getHttpFactory().createDataSource();
            androidx.media3.exoplayer.dash.manifest.DashManifest manifest = androidx.media3.exoplayer.dash.DashUtil.loadManifest(dataSource, android.net.Uri.parse(spec.cacheKey));
            return androidx.media3.exoplayer.dash.DashUtil.loadFormatWithDrmInitData(dataSource, manifest.getPeriod(0));
        } catch (java.io.IOException e) {
            throw new app.download.ProxyException(5130, -1, e.getMessage(), e);
        }
    }

    /**
     * Downloads the offline license of the download: its key set id. A refusal of the license
     * server comes back with the server's code, HTTP status and message.
     */
    public static app.download.ResponseData acquireLicense(android.content.Context context, app.download.MediaSpec spec, androidx.media3.common.Format format) throws app.download.ProxyException {
        java.util.ArrayList fallbackUrls = new java.util.ArrayList();
        try {
            if (spec.certUrl != null) {
                org.json.JSONArray servers = new org.json.JSONArray(spec.certUrl);
                for (int i = 0; i < servers.length(); i++) {
                    fallbackUrls.add(servers.getString(i));
                }
            }
            app.download.PlaybackLoader loader = new app.download.PlaybackLoader(context, app.gesture.DownloadUtils.getHttpFactory(),
                    spec.licenseUrl, fallbackUrls, spec.token, new config.IntegrityConfig(context, spec.otpToken, null), false);
            try {
                byte[] keySetId = loader.loader.downloadLicense(format);
                return new app.download.ResponseData(null, null, keySetId);
            } finally {
                loader.loader.release();
            }
        } catch (Exception e) {
            for (Throwable cause = e; cause != null; cause = cause.getCause()) {
                if (cause instanceof app.player.PlaybackIOException) {
                    app.player.PlaybackIOException error = (app.player.PlaybackIOException) cause;
                    throw new app.download.ProxyException(error.rendererIndex, error.errorCode, error.rendererName, e);
                }
            }
            throw new app.download.ProxyException(5130, -1, e.getMessage(), e);
        }
    }

    /** Keeps the device's DRM status (a JSON object as text) in the playback session's info. */
    public static void saveDrmStatus(app.download.session.PlaybackSession session, String status) throws JSONException {
        synchronized (session) {
            session.sessionInfo.put("drmStatus", new org.json.JSONObject(status));
        }
    }

    /** Keeps the device's secure decoders in the playback session's info. */
    public static void saveSecureDecoders(app.download.session.PlaybackSession session, org.json.JSONArray decoders) throws JSONException {
        synchronized (session) {
            session.sessionInfo.put("secureDecoders", decoders);
        }
    }
}
