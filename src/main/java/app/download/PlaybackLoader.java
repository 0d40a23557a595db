package app.download;

import android.content.Context;
import android.util.Log;

import androidx.emoji2.text.u_2;

import app.download2.ResponseCallback;
import app.http.HttpDataSourceFactory;
import app.input.ViewListener;
import app.player.ErrorPolicy;
import app.player.LicenseFetcher;
import app.player2.PlaybackInfo;
import app.text.PlayerUtils;

import com.ralronia.aegis.analytics.internal.AppAnalytics;

import drm.core.DrmConstants;
import drm.core.LicenseType;

import drm.session.DefaultDrmFactory;
import drm.session.DrmSessionListener;
import drm.session.DrmSessionManager;
import drm.session.HttpDrmCallback;
import drm.session.OfflineLicenseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds an offline DRM license helper from a license URL and an optional JSON token. Failures
 * after token parsing are only logged, so loader stays null and callers must check it.
 */
public final class PlaybackLoader {

    // drm license helper
    public OfflineLicenseHelper loader;

    public String videoId;
    public String licenseToken;

    public PlaybackLoader(final Context context, HttpDataSourceFactory httpFactory, String licenseUrl,
                   ArrayList groups, String token, ResponseCallback listener,
                   boolean forceSecureDecoder) throws JSONException {
        // A null token skips token parsing, leaving playbackInfo null and certificateUrl equal to
        // licenseUrl.
        final boolean enablePlayback = token != null;

        String certificateUrl = licenseUrl;

        PlaybackInfo playbackInfo = null;
        if(enablePlayback) {
            // cut the license url before "/wv"
            try {
                int reqIdx = licenseUrl.indexOf("/wv");
                if(reqIdx < 0){
                    throw new IllegalArgumentException();
                }
                certificateUrl = licenseUrl.substring(0, reqIdx);
            } catch(Exception e){
                throw new IllegalArgumentException(e.getMessage());
            }

            // Parsing sits outside the try below, so a JSONException reaches the caller. Both
            // forms need a "token" key.
            JSONObject jsonObject = new JSONObject(token);
            final String playbackInfoStr = jsonObject.getString("token");
            // The JWT form also needs a "videoId" key; the other form needs "playbackInfo"
            // instead.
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
                    // Any failure while encoding the video id is reported with this message.
                    throw new IllegalArgumentException("videoId is not in required format");
                }

                playbackInfo = new PlaybackInfo(authToken, videoToken,null, false, null, 0L,
                        2147483647L, Integer.MIN_VALUE, true,
                        -1, true, false, false, Integer.MAX_VALUE, new String[0],
                        false, true, false, null, new HashMap(), null,
                        false, null, null, null);
            }else {
                token =jsonObject.getString("token");
                final String mediaIdToken=jsonObject.getString("playbackInfo");
                // Same arguments as the JWT branch except the eighth, which is 0 rather than
                // Integer.MIN_VALUE.
                playbackInfo = new PlaybackInfo(token, mediaIdToken,null, false, null, 0L,
                        2147483647L, 0, true,
                        -1, true, false, false, Integer.MAX_VALUE, new String[0],
                        false, true, false, null, new HashMap(), null,
                        false, null, null, null);
            }
        }

        char[] hexDigits = PlayerUtils.HEX_DIGITS;
        final String packageName = context == null ? null :
                context.getApplicationContext().getPackageName();

        final boolean libraryLoaded = AppAnalytics.libraryLoaded;
        final String userAgent = AppAnalytics.computeStatusCode(context);
        // From here on any exception is logged and swallowed. A null context fails at
        // getResources() and leaves loader null.
        try {
            HashMap optionalKeyRequestParameters;
            Object lock = OfflineLicenseHelper.LOCK;
            final boolean customKey = false;

            optionalKeyRequestParameters = new HashMap();
            final UUID primaryUuid = DrmConstants.PRIMARY_UUID;
            LicenseType licenseType = forceSecureDecoder ? new LicenseType(1)
                    : DrmSessionListener.DEFAULT_TYPE;

            final UUID secondaryUuid = DrmConstants.SECONDARY_UUID;

            final int[] scheme = new int[0];

            boolean multiSchemeDecoder = false;

            ErrorPolicy errorPolicy = new ErrorPolicy();
            optionalKeyRequestParameters.clear();

            ViewListener listener1 = new ViewListener(this, 11);
            final LicenseFetcher licenseFetcher = new LicenseFetcher(context.getResources(),
                    packageName, enablePlayback, playbackInfo == null ? null : playbackInfo.alias,
                    playbackInfo == null ? null : playbackInfo.title, listener,
                    certificateUrl, groups, new HttpDrmCallback(certificateUrl, customKey,
                    httpFactory), listener1, new u_2(userAgent, 0));

            // 300000 ms is five minutes.
            final int MAX_LICENSE_DURATION_MS = 300000;
            long sessionForKeepaliveMs = MAX_LICENSE_DURATION_MS;

            DrmSessionManager drmSessionManager = new DrmSessionManager(secondaryUuid,
                    licenseType ,licenseFetcher,
                    optionalKeyRequestParameters, multiSchemeDecoder, scheme, true,
                    errorPolicy, sessionForKeepaliveMs);

            OfflineLicenseHelper offlineLicenseHelper =
                    new OfflineLicenseHelper(drmSessionManager, new DefaultDrmFactory());
            loader = offlineLicenseHelper;
        } catch (Exception e) {
            Log.e(PlaybackLoader.class.getName(), Log.getStackTraceString(e));
        }
    }

}
