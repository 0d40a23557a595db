/*
 * Builds an OfflineLicenseHelper for Widevine licenses and stores it in loader. When a token JSON
 * is given, it derives a certificate URL from the license URL and builds a PlaybackInfo whose
 * alias and title go to the LicenseFetcher. Without a token those values stay null and the license
 * URL is used unchanged. The LicenseFetcher wraps an HttpMediaDrmCallback and becomes the callback
 * of a DefaultDrmSessionManager, whose MediaDrm comes from the default provider or from
 * newL3MediaDrm. Token and URL problems are thrown to the caller, but any exception while building
 * the session manager is only logged, which leaves loader null.
 */
package app.download;

import android.content.Context;
import android.util.Log;

import androidx.media3.datasource.DataSource;

import app.input.ViewListener;
import app.player.LicenseFetcher;
import app.player2.PlaybackInfo;
import app.text.PlayerUtils;

import com.ralronia.aegis.analytics.internal.AppAnalytics;

import config.IntegrityConfig;
import androidx.media3.common.C;

import androidx.media3.exoplayer.drm.DefaultDrmSessionManager;
import androidx.media3.exoplayer.drm.DrmSessionEventListener;
import androidx.media3.exoplayer.drm.ExoMediaDrm;
import androidx.media3.exoplayer.drm.FrameworkMediaDrm;
import androidx.media3.exoplayer.drm.HttpMediaDrmCallback;
import androidx.media3.exoplayer.drm.OfflineLicenseHelper;
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class PlaybackLoader {

    // drm license helper
    public OfflineLicenseHelper loader;

    public String videoId;
    public String licenseToken;

    public PlaybackLoader(final Context context, DataSource.Factory httpFactory, String licenseUrl,
                   ArrayList groups, String token, IntegrityConfig listener,
                   boolean forceSecureDecoder) throws JSONException {
        // Fixed from the original argument, so the later reassignment of token does not change it.
        final boolean enablePlayback = token != null;

        String certificateUrl = licenseUrl;

        PlaybackInfo playbackInfo = null;
        if(enablePlayback) {
            // cut the license url before "/wv"
            try {
                // The URL is cut just before the first "/wv", so "a/b/wv/c" gives "a/b". If "/wv"
                // is missing, or licenseUrl is null, an IllegalArgumentException is thrown.
                int reqIdx = licenseUrl.indexOf("/wv");
                if(reqIdx < 0){
                    throw new IllegalArgumentException();
                }
                certificateUrl = licenseUrl.substring(0, reqIdx);
            } catch(Exception e){
                throw new IllegalArgumentException(e.getMessage());
            }

            JSONObject jsonObject = new JSONObject(token);
            final String playbackInfoStr = jsonObject.getString("token");
            // When the "token" field is a JWT, the PlaybackInfo is built from it and the encoded
            // "videoId". Any failure during that encoding is rethrown as
            // IllegalArgumentException("videoId is not in required format"). Otherwise the
            // "playbackInfo" field is used as the second value.
            if (PlayerUtils.isJwtToken(playbackInfoStr) == true){
                final String authToken = jsonObject.getString("token");
                String videoToken=jsonObject.getString("videoId");
                try {
                    if (PlayerUtils.isJwtToken(authToken) == true) {
                        videoToken = PlayerUtils.encodeVideoIdToken(videoToken);
                    }else{
                        throw new IllegalArgumentException("token is not in required format");
                    }
                }catch (Exception e){
                    throw new IllegalArgumentException("videoId is not in required format");
                }

                // The two PlaybackInfo constructions differ only in their first two arguments and
                // in the eighth argument, which is Integer.MIN_VALUE here and 0 in the other
                // branch.
                playbackInfo = new PlaybackInfo(authToken, videoToken,null, false, null, 0L,
                        2147483647L, Integer.MIN_VALUE, true,
                        -1, true, false, false, Integer.MAX_VALUE, new String[0],
                        false, true, false, null, new HashMap(), null,
                        false, null, null, null);
            }else {
                token =jsonObject.getString("token");
                final String mediaIdToken=jsonObject.getString("playbackInfo");
                playbackInfo = new PlaybackInfo(token, mediaIdToken,null, false, null, 0L,
                        2147483647L, 0, true,
                        -1, true, false, false, Integer.MAX_VALUE, new String[0],
                        false, true, false, null, new HashMap(), null,
                        false, null, null, null);
            }
        }

        char[] hexDigits = PlayerUtils.HEX_DIGITS;
        // A null context gives a null package name here, but context.getResources() below then
        // throws inside the try, so loader stays null.
        final String packageName = context == null ? null :
                context.getApplicationContext().getPackageName();

        final boolean libraryLoaded = AppAnalytics.libraryLoaded;
        final String userAgent = AppAnalytics.computeStatusCode(context);
        try {
            HashMap optionalKeyRequestParameters;
            final boolean customKey = false;

            optionalKeyRequestParameters = new HashMap();
            // forceSecureDecoder set to true selects newL3MediaDrm as the MediaDrm provider;
            // otherwise FrameworkMediaDrm's default provider is used.
            ExoMediaDrm.Provider licenseType = forceSecureDecoder ? PlaybackLoader::newL3MediaDrm
                    : FrameworkMediaDrm.DEFAULT_PROVIDER;

            final UUID secondaryUuid = C.WIDEVINE_UUID;

            final int[] scheme = new int[0];

            boolean multiSchemeDecoder = false;

            DefaultLoadErrorHandlingPolicy errorPolicy = new DefaultLoadErrorHandlingPolicy();
            optionalKeyRequestParameters.clear();

            ViewListener listener1 = new ViewListener(this, 11);
            // certificateUrl reaches LicenseFetcher both directly and as the default URL of
            // HttpMediaDrmCallback. Because customKey is false, the callback prefers a license URL
            // carried in the key request and falls back to certificateUrl.
            final LicenseFetcher licenseFetcher = new LicenseFetcher(context.getResources(),
                    packageName, enablePlayback, playbackInfo == null ? null : playbackInfo.alias,
                    playbackInfo == null ? null : playbackInfo.title, listener,
                    certificateUrl, groups, new HttpMediaDrmCallback(certificateUrl, customKey,
                    httpFactory), listener1, userAgent);

            final int MAX_LICENSE_DURATION_MS = 300000;
            long sessionForKeepaliveMs = MAX_LICENSE_DURATION_MS;

            // Configures Widevine with a single session. The empty track-type array means no DRM
            // sessions are opened for clear content, and clear samples play without keys. Released
            // sessions are kept alive for 300000 ms, which is five minutes.
            DefaultDrmSessionManager drmSessionManager = new DefaultDrmSessionManager.Builder()
                    .setUuidAndExoMediaDrmProvider(secondaryUuid, licenseType)
                    .setKeyRequestParameters(optionalKeyRequestParameters)
                    .setMultiSession(multiSchemeDecoder).setUseDrmSessionsForClearContent(scheme)
                    .setPlayClearSamplesWithoutKeys(true).setLoadErrorHandlingPolicy(errorPolicy)
                    .setSessionKeepaliveMs(sessionForKeepaliveMs).build(licenseFetcher);

            OfflineLicenseHelper offlineLicenseHelper =
                    new OfflineLicenseHelper(drmSessionManager, new DrmSessionEventListener.EventDispatcher());
            loader = offlineLicenseHelper;
        } catch (Exception e) {
            Log.e(PlaybackLoader.class.getName(), Log.getStackTraceString(e));
        }
    }

    /** A Widevine MediaDrm held at security level L3, for devices whose L1 path is forced off. */
    public static ExoMediaDrm newL3MediaDrm(UUID uuid) {
        // The UUID comes from the session manager, which is Widevine here. If creating the
        // instance or setting the property throws, the default provider's MediaDrm is returned
        // instead, without the L3 property.
        try {
            FrameworkMediaDrm mediaDrm = FrameworkMediaDrm.newInstance(uuid);
            mediaDrm.setPropertyString("securityLevel", "L3");
            return mediaDrm;
        } catch (Exception e) {
            return FrameworkMediaDrm.DEFAULT_PROVIDER.acquireExoMediaDrm(uuid);
        }
    }
}
