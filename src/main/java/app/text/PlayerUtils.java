/*
 * Static helpers for a Media3-based DRM video player. They build identification strings such as
 * the user agent and network label, and assemble the Base64-wrapped JSON body of a Widevine
 * license request from a JWT or OTP credential plus optional integrity data. They also encode and
 * decode video-id tokens, parse watermark settings, pick caption and track metadata, and probe
 * Widevine security levels and secure decoders. The only shared state is the hex-digit table,
 * which several public aliases expose. Many methods are thin aliases that forward to a main
 * implementation so different callers can use their own names.
 */
package app.text;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaDrm;
import android.os.Build;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.accessibility.CaptioningManager;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;

import androidx.media3.common.util.NetworkTypeObserver;

import androidx.media3.datasource.DefaultHttpDataSource;

import androidx.media3.exoplayer.drm.DefaultDrmSessionManager;
import androidx.media3.exoplayer.drm.DrmSession.DrmSessionException;
import androidx.media3.exoplayer.drm.DrmSessionEventListener;
import androidx.media3.exoplayer.drm.DummyExoMediaDrm;
import androidx.media3.exoplayer.drm.ExoMediaDrm;
import androidx.media3.exoplayer.drm.FrameworkMediaDrm;
import androidx.media3.exoplayer.drm.HttpMediaDrmCallback;
import androidx.media3.exoplayer.drm.OfflineLicenseHelper;
import androidx.media3.exoplayer.drm.UnsupportedDrmException;

import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy;

import app.watermark.WatermarkText;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.UUID;

import app.util.DrmUtils;

import security.SecurityLevel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import playback.Caption;
import app.model.TrackInfo;

import app.event.IntegrityInfo;

import app.player2.PlaybackInfo;

import app.drmsession.DrmRequestInfo;

public abstract class PlayerUtils {
    /**
     * Lowercase digits indexed by nibble value 0 to 15. CHARS, hexDigits and chars refer to this
     * same array instance, so writing into any of them changes what toHex produces.
     */
    public static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();
    /** HEX_DIGITS under the name some callers read */
    public static final char[] CHARS = HEX_DIGITS;
    /** HEX_DIGITS under the names the cast classes read. */
    public static final char[] hexDigits = HEX_DIGITS;
    public static final char[] chars = HEX_DIGITS;

    public static int getThemeColor(Context context) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(com.ralronia.aegis.R.attr.vdoThemeColor, typedValue, true);
        // A non-zero resourceId means the theme attribute points at a color resource, which must
        // be looked up. Otherwise data already holds the resolved color value.
        if (typedValue.resourceId != 0) {
            return context.getResources().getColor(typedValue.resourceId);
        }
        return typedValue.data;
    }

    public static String getNetworkType(Context context) {
        // Media3 reports network types as small integer codes. The switch folds codes 7 and 8 into
        // "other" and codes 9 and 10 into "5g", and any unlisted code gives "unknown".
        int type = NetworkTypeObserver.getInstance(context).getNetworkType();
        switch (type) {
            case 1:
                return "offline";
            case 2:
                return "wifi";
            case 3:
                return "2g";
            case 4:
                return "3g";
            case 5:
                return "4g";
            case 6:
                return "cellular";
            case 7:
            case 8:
                return "other";
            case 9:
            case 10:
                return "5g";
            default:
                return "unknown";
        }
    }

    public static String buildUserAgent(Context context, String userAgentPrefix) {
        String packageName;
        // Stays "?" when context is null or the package lookup fails, so the user agent is always
        // built rather than throwing.
        String versionName = "?";
        if (context != null) {
            packageName = context.getPackageName();
            try {
                versionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                Log.getStackTraceString(e);
            }
        } else {
            packageName = "?";
        }
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // userAgentPrefix must be non-null because isEmpty is called on it. An empty prefix drops
        // the leading segment, giving a string such as "pkg/2.0 (Linux; Android 14; maker_model)
        // ...", while prefix "app" gives "app/pkg/2.0 (...".
        return (userAgentPrefix.isEmpty() ? "" : userAgentPrefix + "/") + packageName + "/" + versionName + " (Linux; Android " + Build.VERSION.RELEASE + "; " + manufacturer + "_" + model + ") RalroNia_android_aegis/1.28.10";
    }

    /** buildLicenseRequestBody under the name LicenseFetcher calls */
    public static String buildLicenseRequest(String packageName, String credential, String playbackInfo, String videoId, String href, IntegrityInfo integrityInfo, byte[] licenseRequest, String meta) throws UnsupportedEncodingException, JSONException {
        return buildLicenseRequestBody(packageName, credential, playbackInfo, videoId, href, integrityInfo, licenseRequest, meta);
    }

    public static String buildLicenseRequestBody(String packageName, String credential, String playbackInfo, String videoId, String href, IntegrityInfo integrityInfo, byte[] licenseRequest, String meta) throws UnsupportedEncodingException, JSONException {
        boolean skipped = false;
        JSONObject jSONObject = new JSONObject();
        // A JWT credential is sent with the videoId. Any other credential is treated as an OTP and
        // sent with playbackInfo, and a null credential is rejected here before any field is
        // written.
        if (isJwtToken(credential)) {
            jSONObject.put("jwt", credential);
            jSONObject.put("videoId", videoId);
        } else {
            if (credential == null) {
                throw new IllegalArgumentException("Secure media file. OTP required for secure playback.");
            }
            jSONObject.put("otp", credential);
            jSONObject.put("playbackInfo", playbackInfo);
        }
        if (packageName != null) {
            jSONObject.put("packageName", packageName);
        }
        jSONObject.put("tech", "wv");
        if (href != null && !href.isEmpty()) {
            jSONObject.put("href", href);
        }
        // Flag 2 is Base64.NO_WRAP, so the encoded license challenge has no line breaks inside the
        // JSON string.
        jSONObject.put("licenseRequest", Base64.encodeToString(licenseRequest, 2));
        if (integrityInfo != null) {
            String token = integrityInfo.token;
            String nonce = integrityInfo.nonce;
            // The integrity token is sent only when both nonce and token are non-empty. If only
            // the nonce is present, the skipped flag decides whether the skip is reported instead.
            boolean hasToken = (nonce == null || nonce.isEmpty() || token == null || token.isEmpty()) ? false : true;
            if (hasToken) {
                jSONObject.put("integrityToken", token);
            } else if (nonce != null && !nonce.isEmpty()) {
                skipped = integrityInfo.skipped;
            }
            if (skipped) {
                jSONObject.put("skippedIntegrity", true);
                String errorJson = integrityInfo.errorJson;
                if (errorJson != null && !errorJson.isEmpty()) {
                    jSONObject.put("attFailReason", integrityInfo.failReason);
                    // errorJson must parse as a JSON object; otherwise the JSONException
                    // propagates and no request body is returned.
                    jSONObject.put("attError", new JSONObject(errorJson));
                }
            }
        }
        if (meta != null) {
            jSONObject.put("meta", meta);
        }
        // The whole JSON document is UTF-8 encoded and then Base64 encoded with NO_WRAP, so
        // callers receive a single-line string rather than raw JSON.
        return Base64.encodeToString(jSONObject.toString().getBytes("UTF-8"), 2);
    }

    public static byte[] md5(byte[] bytes) throws NoSuchAlgorithmException {
        // Returns the 16-byte MD5 digest of the entire input.
        MessageDigest messageDigest = MessageDigest.getInstance("MD5");
        messageDigest.update(bytes);
        return messageDigest.digest();
    }

    // Throws unless the Media3 library on the classpath is version 1.4.x.
    public static void checkMedia3Version() {
        String version;
        try {
            version = (String) Class.forName("androidx.media3.common.MediaLibraryInfo").getField("VERSION").get(null);
        } catch (ClassNotFoundException e) {
            Log.e("VdoPlayer", e.getClass().getSimpleName() + ": " + e.getMessage());
            version = "none";
        } catch (NoSuchFieldException e) {
            Log.e("VdoPlayer", e.getClass().getSimpleName() + ": " + e.getMessage());
            version = "none";
        } catch (IllegalAccessException e) {
            Log.e("VdoPlayer", e.getClass().getSimpleName() + ": " + e.getMessage());
            version = "none";
        }
        // Only the minor version is compared: expected.substring(2, indexOf(".", 2)) yields 4 from
        // "1.4.1", so any 1.4.x passes and 1.3.x or 2.4.x throw.
        String expected = "1.4.1";
        boolean matches = false;
        if (version != null) {
            int firstDot = version.indexOf(".");
            int major = Integer.parseInt(version.substring(0, firstDot));
            int minorStart = firstDot + 1;
            // For "1.4.1", firstDot is 1 and major is 1. minorStart is 2, and minor is
            // version.substring(2, 3), which is 4. Only major and minor take part in the
            // comparison.
            int minor = Integer.parseInt(version.substring(minorStart, version.indexOf(".", minorStart)));
            int expectedMajor = Integer.parseInt("1");
            if (minor == Integer.parseInt(expected.substring(2, expected.indexOf(".", 2))) && major == expectedMajor) {
                matches = true;
            }
        }
        if (!matches) {
            throw new RuntimeException("Unexpected Media3 version. Expected 1.4.1, but found " + version);
        }
    }

    public static boolean isJwtToken(String str) {
        if (str == null) {
            return false;
        }
        // A credential counts as a JWT only when splitting on dots yields exactly two parts. For
        // example, "abc.def" is true and "a.b.c" is false.
        return str.split("\\.").length == 2;
    }

    // True when neither credential pair is set but a media id is present.
    public static boolean canPlayOffline(PlaybackInfo playbackInfo) {
        // Returns false only when both id and title are set. If just one of them is set, the
        // result depends on mediaId alone.
        if (playbackInfo.id != null && playbackInfo.title != null) {
            return false;
        }
        return !isNullOrEmpty(playbackInfo.mediaId);
    }

    public static String decodeVideoId(String otpToken) throws UnsupportedEncodingException, JSONException {
        if (otpToken == null || otpToken.isEmpty()) {
            throw new IllegalArgumentException();
        }
        // Flag 0 is Base64.DEFAULT. The decoded text must be a JSON object with a string
        // "videoId", or a JSONException is thrown.
        return new JSONObject(new String(Base64.decode(otpToken, 0), "UTF-8")).getString("videoId");
    }

    public static String encodeVideoIdToken(String videoId) throws UnsupportedEncodingException, JSONException {
        if (videoId == null || videoId.isEmpty()) {
            throw new IllegalArgumentException();
        }
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("videoId", videoId);
        // Produces the token format that decodeVideoId reads back. DEFAULT encoding may insert
        // line breaks, which the DEFAULT decoder accepts.
        return new String(Base64.encode(jSONObject.toString().getBytes(), 0), "UTF-8");
    }

    /** The URL with the query appended to its query string. */
    public static String appendQuery(String url, String query) {
        // For example, "a/b?x=1" with "y=2" gives "a/b?x=1&y=2", and "a/b" with "y=2" gives
        // "a/b?y=2". The query is not escaped.
        return url + (url.contains("?") ? "&" : "?") + query;
    }

    public static boolean isNullOrEmpty(String str) {
        return str == null || str.isEmpty();
    }

    // the same helpers under the names BaseVdoPlayer calls
    public static boolean isEmpty(String str) {
        return isNullOrEmpty(str);
    }

    public static JSONObject getDeviceInfo(Context context) throws JSONException {
        return app.download.session.PlaybackSession.deviceInfo(context);
    }

    /** decodeVideoId under the name the offline controls call. */
    public static String getDownloadId(String otpToken) throws UnsupportedEncodingException, JSONException {
        // Returns the videoId field of the token, so it throws for the same inputs decodeVideoId
        // rejects.
        return decodeVideoId(otpToken);
    }

    public static String decodeMediaId(String otpToken) throws UnsupportedEncodingException, JSONException {
        // A third alias for decodeVideoId, returning the token's videoId field.
        return decodeVideoId(otpToken);
    }

    public static String getUserAgent(Context context, String userAgentPrefix) {
        return buildUserAgent(context, userAgentPrefix);
    }

    public static TrackInfo createTrack(int groupIndex, String name, int trackIndex, int type, Format trackFormat) {
        // Forwards unchanged, so the same index limits and type mapping as createTextTrack apply.
        return createTextTrack(groupIndex, name, trackIndex, type, trackFormat);
    }

    public static WatermarkText[] parseWatermarks(String json) throws JSONException {
        double alpha;
        String colorText;
        int color;
        int interval;
        WatermarkText[] none = new WatermarkText[0];
        if (json == null || json.isEmpty()) {
            return none;
        }
        // A malformed top-level array throws here. Past this point, a bad entry is logged and
        // dropped while the other entries are still parsed.
        JSONArray entries = new JSONArray(json);
        ArrayList watermarks = new ArrayList();
        for (int i = 0; i < entries.length(); i++) {
            try {
                JSONObject entry = entries.getJSONObject(i);
                // Entries whose type is not "rtext" are ignored. An entry without "type" or "text"
                // raises a JSONException that the per-entry catch absorbs.
                if (entry.getString("type").equals("rtext")) {
                    String text = entry.getString("text");
                    if (entry.has("color")) {
                        // Colors written as "0xRRGGBB" are rewritten to "#RRGGBB" for
                        // Color.parseColor.
                        colorText = entry.getString("color").replace("0x", "#");
                    } else {
                        colorText = "#FFFFFF";
                    }
                    try {
                        color = Color.parseColor(colorText);
                    } catch (IllegalArgumentException e) {
                        Log.getStackTraceString(e);
                        // -1 is 0xFFFFFFFF, which is opaque white and matches the "#FFFFFF"
                        // default.
                        color = -1;
                    }
                    if (entry.has("alpha")) {
                        alpha = entry.getDouble("alpha");
                    } else {
                        alpha = 1.0d;
                    }
                    double d = alpha;
                    int size = entry.has("size") ? entry.getInt("size") : 0;
                    if (entry.has("interval")) {
                        interval = entry.getInt("interval");
                    } else {
                        // Defaults for missing fields are alpha 1.0, size 0, interval 20000, skip
                        // 0, and empty x and y.
                        interval = 20000;
                    }
                    int skip = entry.has("skip") ? entry.getInt("skip") : 0;
                    String x = entry.has("x") ? entry.getString("x") : "";
                    String y = entry.has("y") ? entry.getString("y") : "";
                    String.format(Locale.US, "wm: %s, %d, %f, %d, %d, %d", text, Integer.valueOf(color), Double.valueOf(d), Integer.valueOf(size), Integer.valueOf(interval), Integer.valueOf(skip));
                    watermarks.add(new WatermarkText(text, color, d, size, interval, skip, x, y));
                }
            } catch (JSONException e) {
                Log.getStackTraceString(e);
            }
        }
        if (watermarks.size() > 0) {
            return (WatermarkText[]) watermarks.toArray(new WatermarkText[0]);
        }
        // Returns an empty array rather than null when nothing usable was found, so callers can
        // iterate without a null check.
        return none;
    }

    public static String replaceAuthToken(String manifestUrl, String authToken) {
        if (manifestUrl == null || authToken == null || !manifestUrl.endsWith(":authToken")) {
            throw new IllegalArgumentException();
        }
        return manifestUrl.replace(":authToken", authToken);
    }

    // Requires a duration of at least five minutes and a position that keeps a margin of
    // 5% of the duration (at most two minutes) from both ends.
    public static boolean isInPlaybackRange(long position, long duration) {
        if (duration < 300000) {
            return false;
        }
        // For a 600000 ms duration, the margin is 30000, so positions from 30000 to 570000 pass.
        // For 3600000 ms, 5% is 180000, which is capped to 120000.
        long min = Math.min((long) (duration * 0.05d), 120000L);
        if (position < min) {
            return false;
        }
        return duration - position >= min;
    }

    public static String replaceUrlHost(String originalUrl, String hostUrl) throws MalformedURLException {
        URL url = new URL(originalUrl);
        String host = new URL(hostUrl).getHost();
        String path = url.getPath();
        String protocol = url.getProtocol();
        String query = url.getQuery();
        String ref = url.getRef();
        return new URL(protocol + "://" + host + path + (query != null ? "?" + query : "") + (ref != null ? "#" + ref : "")).toString();
    }

    /** toHex under the name ViewListener calls. */
    public static String toHexString(byte[] bytes) {
        // Same lowercase two-digits-per-byte output as toHex.
        return toHex(bytes);
    }

    public static String toHex(byte[] bytes) {
        char[] digits = HEX_DIGITS;
        char[] hex = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 255 turns negative bytes into 0 to 255 before splitting them into
            // nibbles. For example, byte -85 becomes 171, which is written as "ab" with the high
            // nibble first.
            int value = bytes[i] & 255;
            int offset = i * 2;
            hex[offset] = digits[value >>> 4];
            hex[offset + 1] = digits[value & 15];
        }
        return new String(hex);
    }

    /** selectCaptionTrack under the name the cast loader calls. */
    public static Caption findDefaultCaption(Context context, ArrayList<Caption> captionsList) {
        // Returns the same caption, or null, that selectCaptionTrack picks.
        return selectCaptionTrack(context, captionsList);
    }

    public static Caption selectCaptionTrack(Context context, ArrayList<Caption> captionsList) {
        Caption selected = null;
        Iterator<Caption> it = captionsList.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            Caption caption = it.next();
            // The first caption flagged as default wins outright, and the locale match below is
            // skipped.
            if (caption.isDefault) {
                selected = caption;
                break;
            }
        }
        if (context != null && selected == null) {
            // When no caption is the default, the system captioning locale's language code is
            // matched against each caption's lang by exact string equality. Every caption's lang
            // must be non-null or equals throws.
            Locale locale = ((CaptioningManager) context.getSystemService("captioning")).getLocale();
            if (locale != null) {
                String language = locale.getLanguage();
                Iterator<Caption> it2 = captionsList.iterator();
                while (true) {
                    if (!it2.hasNext()) {
                        break;
                    }
                    Caption next = it2.next();
                    if (next.lang.equals(language)) {
                        selected = next;
                        break;
                    }
                }
            }
        }
        // Null when there is no default caption and either context is null, the locale is unset,
        // or no language matches.
        return selected;
    }

    public static TrackInfo createTextTrack(int groupIndex, String name, int trackIndex, int type, Format trackFormat) {
        // The limits keep the packed id in 13 bits. groupIndex takes the bits above the low five,
        // which hold trackIndex.
        if (groupIndex > 255 || trackIndex > 31) {
            throw new IllegalArgumentException("indices too large: [" + groupIndex + ", " + trackIndex + "]");
        }
        int trackType = 1;
        // Type values 1, 2 and 3 pass through unchanged, and any other value maps to -1.
        if (type != 1) {
            trackType = 2;
            if (type != 2) {
                trackType = 3;
                if (type != 3) {
                    trackType = -1;
                }
            }
        }
        // For example, groupIndex 3 and trackIndex 2 give the id (3 << 5) | 2 = 98.
        return new TrackInfo((groupIndex << 5) | trackIndex, trackType, trackFormat.height, trackFormat.width, trackFormat.bitrate, trackFormat.language, trackFormat.label, trackFormat.codecs, trackFormat.sampleMimeType, name, trackIndex);
    }

    public static DrmRequestInfo extractOfflineInfo(MediaItem mediaSource) {
        if (mediaSource == null) {
            return null;
        }
        MediaMetadata mediaItemInfo = mediaSource.mediaMetadata;
        if (mediaItemInfo.extras != null) {
            // A missing "isOffline" extra reads as false. The result is non-null only when both
            // mediaId and metaData are present in the extras.
            boolean isOffline = mediaItemInfo.extras.getBoolean("isOffline");
            String mediaId = mediaItemInfo.extras.getString("mediaId");
            String metaData = mediaItemInfo.extras.getString("metaData");
            PlaybackInfo licenseSession = DrmUtils.toInitParams(mediaSource);
            if (mediaId != null && metaData != null) {
                return new DrmRequestInfo(isOffline, metaData, mediaId, licenseSession);
            }
        }
        return null;
    }

    public static boolean isEnforceAl3Enabled(String str) {
        try {
            // Any parse failure yields false: input that is not JSON, a missing "dash" object, or
            // a missing or non-boolean "enforceAL3".
            return new JSONObject(str).getJSONObject("dash").getBoolean("enforceAL3");
        } catch (JSONException unused) {
            return false;
        }
    }

    public static void runDrmProvisioning(DefaultHttpDataSource.Factory config, SecurityLevel securityLevel, byte[] bArr) throws DrmSessionException {
        HashMap map = new HashMap();
        UUID uuid = C.COMMON_PSSH_UUID;
        // L1 uses the default session config; every other level uses the L3 framework MediaDrm.
        ExoMediaDrm.Provider drmModeL1 = securityLevel == SecurityLevel.L1 ? FrameworkMediaDrm.DEFAULT_PROVIDER : PlayerUtils::acquireL3MediaDrm;
        DefaultLoadErrorHandlingPolicy loadErrorPolicy = new DefaultLoadErrorHandlingPolicy();
        map.clear();
        // One Widevine session manager without multi-session and with a five-minute keepalive is
        // built around an HTTP callback using the given data source factory. Queries through the
        // helper then run through a real DRM session.
        OfflineLicenseHelper helper = new OfflineLicenseHelper(new DefaultDrmSessionManager.Builder().setUuidAndExoMediaDrmProvider(C.WIDEVINE_UUID, drmModeL1).setKeyRequestParameters(map).setMultiSession(false).setUseDrmSessionsForClearContent().setPlayClearSamplesWithoutKeys(true).setLoadErrorHandlingPolicy(loadErrorPolicy).setSessionKeepaliveMs(300000L).build(new HttpMediaDrmCallback(null, false, config)), new DrmSessionEventListener.EventDispatcher());
        try {
            // The returned duration is discarded. The call serves to open a session for bArr, and
            // its DrmSessionException propagates to the caller.
            helper.getLicenseDurationRemainingSec(bArr);
        } finally {
            // Releasing in finally frees the helper's DRM resources even when the license query
            // throws.
            helper.release();
        }
    }

    /** A Widevine framework MediaDrm forced to security level L3 (a dummy one if none can be made). */
    public static ExoMediaDrm acquireL3MediaDrm(UUID uuid) {
        try {
            FrameworkMediaDrm mediaDrm = FrameworkMediaDrm.newInstance(uuid);
            // The level is set right after creation, before any session is opened on this
            // MediaDrm, so later sessions run at L3.
            mediaDrm.setPropertyString("securityLevel", "L3");
            return mediaDrm;
        } catch (UnsupportedDrmException e) {
            Log.getStackTraceString(e);
            return new DummyExoMediaDrm();
        }
    }

    /** isSecurityLevelSupported under the name LoaderTask calls. */
    public static boolean isWidevineSupported() {
        // Returns the same answer as isSecurityLevelSupported.
        return isSecurityLevelSupported();
    }

    public static boolean isSecurityLevelSupported() {
        try {
            MediaDrm mediaDrm = new MediaDrm(C.WIDEVINE_UUID);
            try {
                String propertyString = mediaDrm.getPropertyString("securityLevel");
                // Only L1 or L3, compared case-insensitively, count as supported. Any other
                // reported level gives false.
                return "L1".equalsIgnoreCase(propertyString) || "L3".equalsIgnoreCase(propertyString);
            } finally {
                // The MediaDrm is released on every path, including after the return value has
                // been computed.
                mediaDrm.release();
            }
        } catch (Exception e) {
            // Any failure, such as Widevine being unavailable, is reported as unsupported instead
            // of thrown.
            return false;
        }
    }

    public static JSONArray getSecureDecodersJson() {
        JSONArray jSONArray = new JSONArray();
        // Flag 1 is MediaCodecList.ALL_CODECS. Decoders whose name contains "secure", in any case,
        // are listed, and encoders are skipped.
        for (MediaCodecInfo mediaCodecInfo : new MediaCodecList(1).getCodecInfos()) {
            if (!mediaCodecInfo.isEncoder() && mediaCodecInfo.getName().toLowerCase().contains("secure")) {
                try {
                    JSONObject jSONObject = new JSONObject();
                    jSONObject.put("decoderName", mediaCodecInfo.getName());
                    JSONArray jSONArray2 = new JSONArray();
                    for (String str : mediaCodecInfo.getSupportedTypes()) {
                        jSONArray2.put(str);
                    }
                    // Each entry looks like {"decoderName": name, "supportedTypes": [mime, ...]}.
                    // An entry that fails to build is left out, and the rest are still returned.
                    jSONObject.put("supportedTypes", jSONArray2);
                    jSONArray.put(jSONObject);
                } catch (JSONException unused) {
                }
            }
        }
        return jSONArray;
    }
}
