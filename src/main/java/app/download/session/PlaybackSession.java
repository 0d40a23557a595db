/*
 * Base for per-playback telemetry sessions. The constructor builds one JSON document, sessionInfo,
 * holding embed info, referrer, viewer, device and SDK details and the process-wide session id,
 * plus empty beats, events and traces arrays. Subclasses supply the recording methods, and several
 * concrete methods only forward to abstract ones under other names. deviceInfo gathers device
 * details into a nested android object and falls back to placeholder strings when a value cannot
 * be read.
 */
package app.download.session;

import android.annotation.SuppressLint;
import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.UUID;

import drm.DrmUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Info related to one video-play lifecycle
 */
public abstract class PlaybackSession {

  /**
   * The reference is fixed once built, but the JSON contents stay mutable.
   */
  public final JSONObject sessionInfo;
  public String sessionTag;

  /**
   * A new random UUID for each session. sdkSessionId differs: it comes from the shared SessionId
   * instance and is the same for every session in the process.
   */
  public final String sessionId;
  public final long startTime;
  public final String mediaId;
  /** mediaId under the name the session cache (PlayerConfigParser) reads. */
  public final String name;
  public final boolean live;

  public String       techName;

  public PlaybackSession(
      Context context,
      JSONObject embedInfo,
      String mediaId,
      JSONObject windowDimensions,
      String referrerUrl,
      String referrerVersion,
      String viewerId,
      boolean isLive)
      throws ConfigParseException {

    // stuff known from construction
    this.mediaId = mediaId;
    this.name = mediaId;
    this.live = isLive;
    // Wall-clock start in ms, used for sessionInitTime and by elapsedMillis.
    this.startTime = System.currentTimeMillis();

    this.sessionId = UUID.randomUUID().toString();
    this.sessionInfo = new JSONObject();
    try {
      // known at start
      sessionInfo.put("sessionInitTime", startTime);
      sessionInfo.put("embedInfo", embedInfo);
      // build a media json if the embed info has no playback info
      if (!embedInfo.has("playbackInfo")) {
        JSONObject mediaInfo = new JSONObject();
        mediaInfo.put("id", mediaId);
        sessionInfo.put("media", mediaInfo);
      }
      sessionInfo.put("dimensions", windowDimensions);
      // org.json's put removes a key whose value is null, so a null referrer URL or version leaves
      // that key out.
      sessionInfo.put("refUrl", referrerUrl);
      sessionInfo.put("refVersion", referrerVersion);

      sessionInfo.put("platform", "ralronia");

      // set latest known value
      sessionInfo.put("tech", techName);

      // techName is still null while this constructor runs, so the put above adds no tech key; a
      // null viewerId likewise leaves out viewer.
      sessionInfo.put("viewer", viewerId);

      // deviceInfo may throw JSONException, which the catch below turns into ConfigParseException
      // like any other JSON failure here.
      JSONObject infoJson = deviceInfo(context);
      sessionInfo.put("device", infoJson);

      JSONObject sdkObject = new JSONObject();
      sdkObject.put("name", "android");
      sdkObject.put("version", "1.28.10");
      sdkObject.put("versionCode", 131);
      sessionInfo.put("sdk", sdkObject);

      // get sdkSessionId from singleton
      String sdkSessionId = SessionId.getInstance().sessionId;
      sessionInfo.put("sdkSessionId", sdkSessionId);

      // toolkit info, if available
      JSONObject toolkitInfo = DrmUtils.toolkitInfo();
      if (toolkitInfo != null) {
        sessionInfo.put("toolkit", toolkitInfo);
      }

      JSONArray beatsArray = new JSONArray();
      sessionInfo.put("beats", beatsArray);
      JSONArray events = new JSONArray();
      sessionInfo.put("events", events);
      JSONArray traces = new JSONArray();
      sessionInfo.put("traces", traces);

    } catch (JSONException e) {
      Log.getStackTraceString(e);
      // Any JSON failure aborts construction with a ConfigParseException that carries the cause.
      throw new ConfigParseException("err", e);
    }
  }

  // session notification subclass API
  public abstract void recordBeat(int start);

  public abstract void recordError(Integer code, String message);

  public abstract void setTech(String tech);

  public abstract void recordEvent(String event, String moreInfo);

  /** recordEvent under the name the players call. */
  public void logEvent(String event, String moreInfo) {
    recordEvent(event, moreInfo);
  }

  /** recordEvent under the name DashPlaybackSource calls. */
  public void sendEvent(String event, String moreInfo) {
    recordEvent(event, moreInfo);
  }

  /** a "trackSupport" event, as BaseVdoPlayer logs it */
  public void logTrackSupport(String moreInfo) {
    recordEvent("trackSupport", moreInfo);
  }

  public abstract void recordTrace(JSONObject infoJson, String state, String positionStamp);

  /** endSession under the name the session cache (PlayerConfigParser) calls. */
  public void release() {
    endSession();
  }

  public abstract void endSession();

  public abstract void setPlaybackState(String state);

  public abstract void setViewer(String viewerId);

  // utils
  public final int elapsedMillis() {
    // Milliseconds since startTime, narrowed to int. The cast wraps once the gap passes
    // Integer.MAX_VALUE ms, about 24.8 days.
    return (int) (System.currentTimeMillis() - startTime);
  }

  /**
   * Returns json containing info about the current android device
   *
   * @param context application context
   * @return json
   * @throws JSONException thrown on event of unexpected JSON parsing exception
   */
  public static JSONObject deviceInfo(Context context) throws JSONException {
    JSONObject res = new JSONObject();
    JSONObject infoJson = new JSONObject();
    infoJson.put("apiLevel", Build.VERSION.SDK_INT);
    infoJson.put("sdkVersion", "1.28.10");
    infoJson.put("dev", DeviceInfo.device);
    infoJson.put("man", DeviceInfo.manufacturer);
    infoJson.put("model", DeviceInfo.model);
    infoJson.put("brand", DeviceInfo.brand);
    infoJson.put("prod", DeviceInfo.product);

    // The device counts as a TV only when the current UI mode type is television; every other mode
    // reports mobile.
    UiModeManager manager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
    boolean isTv = manager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    String deviceType = isTv ? "television" : "mobile";
    infoJson.put("type", deviceType);
    String primaryAbi;
    try {
      // The read is guarded so that an empty ABI array yields NULLSTR instead of an exception.
      primaryAbi = Build.SUPPORTED_ABIS[0];
    } catch (Exception e) {
      primaryAbi = null;
    }
    if (primaryAbi == null) {
      primaryAbi = NULL_STR;
    }
    // ABI names are cut to at most 20 characters; shorter names pass unchanged.
    infoJson.put("primaryAbi", primaryAbi.substring(0, Math.min(primaryAbi.length(), 20)));
    String secondaryAbi;
    try {
      // A single-ABI device throws ArrayIndexOutOfBoundsException here, and the catch below stores
      // NULLSTR instead.
      secondaryAbi = Build.SUPPORTED_ABIS[1];
      infoJson.put("secondaryAbi", secondaryAbi.substring(0, Math.min(secondaryAbi.length(), 20)));
    } catch (Exception e) {
      infoJson.put("secondaryAbi", NULL_STR);
    }
    boolean isDebugJson;
    try {
      String appName = context.getPackageName();
      @SuppressLint("PrivateApi")
      Class<?> clazz = Class.forName(appName + ".BuildConfig");
      Field field = clazz.getField("DEBUG");
      isDebugJson = field.getBoolean(null);
    } catch (Exception e) {
      isDebugJson = true;
    }
    infoJson.put("isDebug", isDebugJson);
    // isSigned is the inverse of FLAG_DEBUGGABLE, so a debuggable build reports false.
    infoJson.put("isSigned", !((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0));

    // NA remains only if the installer lookup throws; a null installer becomes NULLSTR and an
    // empty one EMPTYSTR.
    String vendor = NA_STR;
    try {
      String packageName = context.getPackageName();
      String vendorPackage =
          context.getPackageManager().getInstallerPackageName(packageName);
      vendor = DeviceInfo.nullToPlaceholder(vendorPackage);
    } catch (Exception e) {
      // keep the placeholder
    }
    infoJson.put("vendor", vendor);
    // Boot time in seconds is wall clock minus uptime: for example, 10,000,000 ms now and
    // 4,000,000 ms uptime give 6000. lastOSUpdateTime below stays in ms, as Build.TIME gives it.
    long bootTime = (System.currentTimeMillis() - SystemClock.elapsedRealtime()) / 1000;
    infoJson.put("lastBootTime", bootTime);
    infoJson.put("lastOSUpdateTime", Build.TIME);

    res.put("android", infoJson);

    return res;
  }

  // constants used in json
  private static final String NULL_STR = "NULLSTR";
  /**
   * Both constants are compile-time constants inlined where used, so declaring them after
   * deviceInfo does not affect the values it reads.
   */
  private static final String NA_STR = "NA";
}
