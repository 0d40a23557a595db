package drm;

import android.content.Context;
import android.provider.Settings;

import androidx.media3.common.Format;
import androidx.media3.exoplayer.mediacodec.MediaCodecInfo;
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil;

import org.json.JSONException;
import org.json.JSONObject;

import app.download.session.ConfigParseException;
import session.TrackedSession;

import java.util.List;
import java.util.Locale;

/** Device helpers of the player: decoder support, device id, language, time text. */
public final class DrmUtils {
    /** The last cast state the player UI heard of (a CastState value). */
    public static int castState;

    private DrmUtils() {
    }

    /** isFormatSupported under the name ManifestCallback calls. */
    public static boolean isSupported(Context context, Format format) {
        return isFormatSupported(context, format);
    }

    /** Whether a decoder of this device plays the video format at its size and frame rate. */
    public static boolean isFormatSupported(Context context, Format format) {
        String mimeType = format.sampleMimeType;
        // With no sample MIME type there is nothing to query, so the format is assumed playable.
        if (mimeType == null) {
            return true;
        }
        List<MediaCodecInfo> decoders;
        try {
            decoders = MediaCodecUtil.getDecoderInfos(mimeType, false, false);
        } catch (MediaCodecUtil.DecoderQueryException e) {
            return false;
        }
        for (MediaCodecInfo decoder : decoders) {
            // With an unknown width or height, any decoder for the MIME type is enough. No
            // decoders at all means unsupported.
            if (format.width <= 0 || format.height <= 0
                    || decoder.isVideoSizeAndRateSupportedV21(format.width, format.height, format.frameRate)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the tracked session of one playback: its embed info holds the credentials it plays
     * with (otp and playbackInfo, the player id) and whether it plays offline or a download.
     */
    public static TrackedSession createTrackedSession(Context context, String mediaId, String playbackInfo, String otp, boolean offline, String deviceId, String playerId, boolean downloaded) throws ConfigParseException {
        JSONObject embedInfo = new JSONObject();
        try {
            embedInfo.put("otp", otp);
            embedInfo.put("playbackInfo", playbackInfo);
            embedInfo.put("playerId", playerId);
            embedInfo.put("offline", offline);
            embedInfo.put("downloaded", downloaded);
        } catch (JSONException e) {
            throw new ConfigParseException("err", e);
        }
        String packageName = context.getPackageName();
        // A context without a package name is reported as "android:NA".
        return new TrackedSession(context, embedInfo, mediaId, "android:" + (packageName != null ? packageName : "NA"), "1.28.10", deviceId, false);
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The Linux user id of this app, sent with download sessions. */
    public static String getPayloadUid(Context context) {
        return String.valueOf(context.getApplicationInfo().uid);
    }

    /**
     * The embed info of a download session: the playbackInfo with the OTP (or, when jwt, the JWT)
     * it was opened with, and the license token params of its options, if any.
     */
    public static org.json.JSONObject buildLicenseRequest(String playbackInfo, String token, String tokenParams, boolean jwt) throws app.download.session.ConfigParseException {
        try {
            org.json.JSONObject request = new org.json.JSONObject();
            request.put("playbackInfo", playbackInfo);
            // The token goes under "jwt" or "otp", never both.
            request.put(jwt ? "jwt" : "otp", token);
            if (tokenParams != null) {
                // tokenParams must be JSON object text; anything else ends in
                // ConfigParseException.
                request.put("tokenParams", new org.json.JSONObject(tokenParams));
            }
            return request;
        } catch (org.json.JSONException e) {
            throw new app.download.session.ConfigParseException("DrmUtils", e);
        }
    }

    /** Info on the toolkit (a wrapper SDK) the player runs in; none is registered, so null. */
    public static org.json.JSONObject toolkitInfo() throws org.json.JSONException {
        return null;
    }

    /** toolkitInfo under the name CrashLogSyncer calls. */
    public static org.json.JSONObject getToolkitInfo() throws org.json.JSONException {
        return toolkitInfo();
    }

    /** The device's language, as sent in Accept-Language. */
    public static String getLanguage(Context context) {
        // Only the default Locale is read; context is not used.
        return Locale.getDefault().toLanguageTag();
    }

    /** A time in ms as "m:ss", or "h:mm:ss" from one hour on. */
    public static String formatTime(int timeMs) {
        // Negative times clamp to zero. For example, 65,000 gives "1:05" and 3,725,000 gives
        // "1:02:05". Unlike Utils.digitalClockTime, minutes below an hour are not padded.
        int totalSeconds = Math.max(timeMs, 0) / 1000;
        int hours = totalSeconds / 3600;
        int minutes = (totalSeconds / 60) % 60;
        int seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }

    /** A UI string: the language dictionary's text for key, else the string resource resId. */
    public static String getLocalizedString(Context context, int resId, String key) {
        return app.net.ErrorOverrides.getInstance(context).getUiString(key, context.getString(resId));
    }

    /** getLocalizedString under the name OptionSelectorDialog calls. */
    public static String getStringOrDefault(Context context, int resId, String key) {
        return getLocalizedString(context, resId, key);
    }

    /** Estimated size of a stream of bitrate bits/s lasting durationMs, as "12.3 MB". */
    public static String formatSize(long bitrate, long durationMs) {
        // For example, 1,000,000 bits/s for 60,000 ms is 7,500,000 bytes, which divided by
        // 1,048,576 shows as "7.2 MB".
        double megabytes = (bitrate / 8.0) * (durationMs / 1000.0) / (1024.0 * 1024.0);
        return String.format(Locale.US, "%.1f MB", megabytes);
    }
}
