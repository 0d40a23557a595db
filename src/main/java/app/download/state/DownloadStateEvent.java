/*
 * Turns a media3 Download into the app's view of a saved media. The app's own data (title, folder,
 * poster, meta) is read from the JSON in the download's request data, and media3 states are mapped
 * to the app's status numbers. Several fields are stored twice under different names for different
 * callers. isExpired asks the DRM layer how much offline license time is left.
 */
package app.download.state;

import android.content.Context;

import androidx.media3.common.C;
import androidx.media3.exoplayer.drm.DrmSessionEventListener;
import androidx.media3.exoplayer.drm.OfflineLicenseHelper;
import androidx.media3.exoplayer.offline.Download;

import app.gesture.DownloadUtils;
import app.model.DrmConfig;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The state of one saved media: its info, folder, status (2 queued, 3 downloading, 4 stopped,
 * 5 completed, 6 failed, 1 removing), failure reason, sizes, progress and poster file.
 */
public class DownloadStateEvent {
    public final DrmConfig mediaInfo;
    public final String path;
    public final int status;
    public final int reason;
    public final String reasonDescription;
    public final long lastModifiedTimestamp;
    public final long totalSizeBytes;
    public final long bytesDownloaded;
    public final int downloadPercent;
    public final String posterPath;
    public final boolean finished;
    public final String sessionData;
    public final String title;
    /** The same values under the names some callers read them by. */
    public final int state;
    public final DrmConfig config;
    public final int progressPercent;
    public final DrmConfig source;
    public final DrmConfig media;
    public final long sizeBytes;

    public DownloadStateEvent(DrmConfig mediaInfo, String path, int status, int reason, String reasonDescription, long lastModifiedTimestamp, long totalSizeBytes, long bytesDownloaded, int downloadPercent, String posterPath, boolean finished, String sessionData) {
        // The title comes from mediaInfo, and is null when mediaInfo is null.
        this(mediaInfo, path, status, reason, reasonDescription, lastModifiedTimestamp, totalSizeBytes, bytesDownloaded, downloadPercent, posterPath, finished, sessionData, mediaInfo == null ? null : mediaInfo.title);
    }

    private DownloadStateEvent(DrmConfig mediaInfo, String path, int status, int reason, String reasonDescription, long lastModifiedTimestamp, long totalSizeBytes, long bytesDownloaded, int downloadPercent, String posterPath, boolean finished, String sessionData, String title) {
        this.mediaInfo = mediaInfo;
        this.path = path;
        this.status = status;
        this.reason = reason;
        this.reasonDescription = reasonDescription;
        this.lastModifiedTimestamp = lastModifiedTimestamp;
        this.totalSizeBytes = totalSizeBytes;
        this.bytesDownloaded = bytesDownloaded;
        this.downloadPercent = downloadPercent;
        this.posterPath = posterPath;
        this.finished = finished;
        this.sessionData = sessionData;
        this.title = title;
        // These alias fields always hold exactly the same values as their counterparts above.
        this.state = status;
        this.config = mediaInfo;
        this.progressPercent = downloadPercent;
        this.source = mediaInfo;
        this.media = mediaInfo;
        this.sizeBytes = totalSizeBytes;
    }

    /** The request data of a media3 download, as written by DownloadTracker.prepareDownload. */
    public static JSONObject getData(Download download) {
        try {
            // The request data is decoded as UTF-8 JSON. Malformed JSON gives an empty object, so
            // every later optString falls back to its default.
            return new JSONObject(new String(download.request.data, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * Maps media3 states to app statuses. STATE_DOWNLOADING, STATE_RESTARTING and any other state
     * fall to the default, 3. For example, STATE_COMPLETED becomes 5 and STATE_REMOVING becomes 1.
     */
    public static int toStatus(int state) {
        switch (state) {
            case Download.STATE_QUEUED:
                return 2;
            case Download.STATE_STOPPED:
                return 4;
            case Download.STATE_COMPLETED:
                return 5;
            case Download.STATE_FAILED:
                return 6;
            case Download.STATE_REMOVING:
                return 1;
            default:
                return 3;
        }
    }

    /** from under the name the session code calls. */
    public static DownloadStateEvent of(Download download) {
        return from(download);
    }

    /** The state of a media3 download, read from its request data. */
    public static DownloadStateEvent from(Download download) {
        JSONObject data = getData(download);
        // With null as the default, a missing "title" stays null instead of becoming the text
        // "null".
        String title = data.optString("title", null);
        long durationMs = 0L;
        // Each layer is parsed from a string: dlspec, then its "dss.meta", then "duration". For
        // example, a duration of 125 becomes 125000 ms. A missing or malformed layer leaves 0, and
        // optInt truncates a fractional duration.
        try {
            // The duration is the meta's "duration" (s), kept in the dlspec's "dss.meta".
            durationMs = new JSONObject(new JSONObject(data.getString("dlspec")).getString("dss.meta")).optInt("duration") * 1000L;
        } catch (JSONException e) {
        }
        DrmConfig mediaInfo = new DrmConfig(3, download.request.id, title, data.optString("description", null), durationMs);
        String displayTitle = data.optString("displayTitle", null);
        String folder = data.optString("localStorageFolder", null);
        // An unknown progress (C.PERCENTAGE_UNSET) is reported as 0. Otherwise the value is
        // truncated, so 42.7 becomes 42.
        float percent = download.getPercentDownloaded();
        // The folder is passed both as the path and as sessionData, and finished is always false
        // here. A non-empty displayTitle replaces the media title, while an empty one falls back
        // to that title.
        return new DownloadStateEvent(mediaInfo, folder, toStatus(download.state), download.failureReason,
                null, download.updateTimeMs, download.contentLength, download.getBytesDownloaded(),
                percent == C.PERCENTAGE_UNSET ? 0 : (int) percent, data.optString("posterPath", null), false, folder,
                displayTitle != null && !displayTitle.isEmpty() ? displayTitle : title);
    }

    /** The scrubbing preview path saved with the download, or "" when none. */
    public static String getVideoSource(Download download) {
        // Returns an empty string, rather than null, when the key is absent.
        return getData(download).optString("scrub_path", "");
    }

    /** Whether the offline license of this download has no time left. */
    public boolean isExpired(Context context) {
        Download download;
        try {
            // If the download index cannot be read, the download is reported as not expired.
            download = DownloadUtils.getDownloader(context).getDownloadIndex().getDownload(mediaInfo.mediaId);
        } catch (java.io.IOException e) {
            return false;
        }
        // Clear content has no key set and never expires.
        if (download == null || download.request.keySetId == null) {
            return false;
        }
        OfflineLicenseHelper helper = null;
        try {
            // The license URL is left empty because this only queries the stored key set and does
            // not fetch a license.
            helper = OfflineLicenseHelper.newWidevineInstance("", DownloadUtils.getHttpFactory(), new DrmSessionEventListener.EventDispatcher());
            android.util.Pair<Long, Long> remaining = helper.getLicenseDurationRemainingSec(download.request.keySetId);
            // The first value of the pair is the license's remaining seconds. Zero or less counts
            // as expired.
            return remaining.first <= 0;
        } catch (Exception e) {
            // Any failure while reading the key set counts as expired, unlike the index failure
            // above, which counts as not expired.
            return true;
        } finally {
            // The helper is released on every path, including after an exception.
            if (helper != null) {
                helper.release();
            }
        }
    }
}
