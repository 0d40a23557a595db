/*
 * Supplies the player with a Widevine DRM session manager for each media item, building a new one
 * only when the item's DRM configuration differs from the last one seen. The two constructors fix
 * the mode, and get() uses it to pick between two builders. buildSession reads SDK options out of
 * the license request headers and routes key requests through a LicenseFetcher.
 * buildSessionFromMediaItem forwards every header to a plain HTTP license callback and takes its
 * session options from the configuration. The last configuration and its manager are cached
 * together under one lock.
 */
package drm.session;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaItem.DrmConfiguration;
import androidx.media3.common.util.Assertions;
import androidx.media3.common.util.Util;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.drm.DefaultDrmSessionManager;
import androidx.media3.exoplayer.drm.DrmSessionManager;
import androidx.media3.exoplayer.drm.DrmSessionManagerProvider;
import androidx.media3.exoplayer.drm.ExoMediaDrm;
import androidx.media3.exoplayer.drm.FrameworkMediaDrm;
import androidx.media3.exoplayer.drm.HttpMediaDrmCallback;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import app.player.DrmSessionProvider;
import app.player.LicenseFetcher;
import app.player.OfflineLoadErrorPolicy;

import com.ralronia.aegis.analytics.internal.AppAnalytics;

import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy;

import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy;

import com.google.common.primitives.Ints;
import app.text.PlayerUtils;
import config.IntegrityConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

public final class MediaDrmCallback implements DrmSessionManagerProvider {
    /**
     * Configuration the cached manager was built from; compared with each new item's configuration
     * to decide whether to rebuild.
     */
    public DrmConfiguration drmConfig;
    /**
     * Manager returned for every item whose configuration equals drmConfig; replaced together with
     * it under lock.
     */
    public DefaultDrmSessionManager sessionManager;
    // 1 builds sessions through the SDK's license fetcher, 0 through the configured request headers
    public final int mode;
    /**
     * Guards drmConfig and sessionManager so concurrent get() calls cannot pair one configuration
     * with another's manager.
     */
    public final Object lock;
    /**
     * Passed to LicenseFetcher in buildSession; with the no-argument constructor it stays null.
     */
    public app.input.ViewListener listener;
    public Context context;
    /**
     * Set only by the Context constructor and forwarded to LicenseFetcher as the SDK's own user
     * agent.
     */
    public String userAgent;

    /**
     * Selects the license fetcher path and prepares the listener, context and user agent that
     * buildSession needs.
     */
    public MediaDrmCallback(Context context) {
        this.mode = 1;
        this.listener = new app.input.ViewListener(this, 12);
        this.context = context;
        this.lock = new Object();
        // The field has no initializer, so it is always null here and init always supplies the
        // value.
        if (this.userAgent == null) {
            boolean analyticsEnabled = AppAnalytics.libraryLoaded;
            this.userAgent = AppAnalytics.init(context);
        }
    }

    /**
     * Leaves listener, context and userAgent null, so buildSessionFromMediaItem falls back to a
     * default HTTP factory and load error policy.
     */
    public MediaDrmCallback() {
        this.mode = 0;
        this.lock = new Object();
    }

    /**
     * Mode 1 counterpart of the cached lookup in get(): items without DRM get DRM_UNSUPPORTED,
     * otherwise the cached manager, rebuilt by buildSession on a change.
     */
    private DrmSessionManager resolveSession(MediaItem mediaItem) {
        // getClass() acts as a null check, throwing NullPointerException for an item with no local
        // configuration.
        mediaItem.localConfiguration.getClass();
        DrmConfiguration config = mediaItem.localConfiguration.drmConfiguration;
        if (config == null) {
            return DrmSessionManager.DRM_UNSUPPORTED;
        }
        synchronized (this.lock) {
            // Util.areEqual tolerates null, so the first DRM item always builds; a second item
            // with an equal configuration reuses the same manager.
            if (!Util.areEqual(config, this.drmConfig)) {
                this.drmConfig = config;
                this.sessionManager = buildSession(config);
            }
            DefaultDrmSessionManager session = this.sessionManager;
            session.getClass();
            return session;
        }
    }

    @Override
    public final DrmSessionManager get(MediaItem mediaItem) {
        switch (this.mode) {
            case 0:
                mediaItem.localConfiguration.getClass();
                DrmConfiguration config = mediaItem.localConfiguration.drmConfiguration;
                if (config == null) {
                    return DrmSessionManager.DRM_UNSUPPORTED;
                }
                synchronized (this.lock) {
                    if (!Util.areEqual(config, this.drmConfig)) {
                        this.drmConfig = config;
                        this.sessionManager = buildSessionFromMediaItem(config);
                    }
                    DrmSessionManager session = this.sessionManager;
                    session.getClass();
                    return session;
                }
            // Any mode other than 0 takes the license fetcher path.
            default:
                return resolveSession(mediaItem);
        }
    }

    public final DefaultDrmSessionManager buildSession(DrmConfiguration config) {
        // Each SDK option arrives as a string license request header; a missing key yields null,
        // which the checks below treat as off.
        String packageName = (String) config.licenseRequestHeaders.getOrDefault("packageName", null);
        ImmutableMap headers = config.licenseRequestHeaders;
        String failOnKeyRequestWithExpiry = (String) headers.getOrDefault("failOnKeyRequestWithExpiry", null);
        String wrapped = (String) headers.getOrDefault("wrapped", null);
        String otp = (String) headers.getOrDefault("otp", null);
        String playbackInfo = (String) headers.getOrDefault("playbackInfo", null);
        String videoId = (String) headers.getOrDefault("videoId", null);
        Uri uri = config.licenseUri;
        String licenseUri = uri != null ? uri.toString() : null;
        String integrityCloudId = (String) headers.getOrDefault("integrityCloudId", null);
        String fallbackLicenseServers = (String) headers.getOrDefault("fallbackLicenseServerArray", null);
        String href = (String) headers.getOrDefault("href", null);
        String userAgentHeader = (String) headers.getOrDefault("userAgent", null);
        String offlinePlayback = (String) headers.getOrDefault("offlinePlayback", null);
        String playerViewId = (String) headers.getOrDefault("playerViewId", null);
        String l3Enforcement = (String) headers.getOrDefault("l3EnforcementValue", "false");
        // Only the exact string "true" enables L3 enforcement; a missing header defaults to
        // "false".
        boolean l3Enforced = l3Enforcement != null && l3Enforcement.equals("true");
        Context context = this.context;
        IntegrityConfig integrityConfig = new IntegrityConfig(context, otp, integrityCloudId);

        // These flags turn on only when the header's value repeats its own name, for example
        // wrapped="wrapped".
        boolean isWrapped = wrapped != null && wrapped.equals("wrapped");
        boolean isOffline = offlinePlayback != null && offlinePlayback.equals("offlinePlayback");
        boolean failOnExpiry = failOnKeyRequestWithExpiry != null && failOnKeyRequestWithExpiry.equals("failOnKeyRequestWithExpiry");
        byte[] keySetId = config.getKeySetId();
        ArrayList emptyServers = new ArrayList<>();
        ArrayList fallbackServers;
        // The header holds a JSON array of strings, for example ["a","b"], giving two servers; on
        // malformed JSON, entries parsed so far are dropped and the list is empty.
        if (fallbackLicenseServers != null) {
            try {
                fallbackServers = new ArrayList<>();
                JSONArray jSONArray = new JSONArray(fallbackLicenseServers);
                for (int i = 0; i < jSONArray.length(); i++) {
                    fallbackServers.add(jSONArray.getString(i));
                }
            } catch (JSONException e) {
                Log.getStackTraceString(e);
                fallbackServers = emptyServers;
            }
        } else {
            fallbackServers = emptyServers;
        }
        DefaultHttpDataSource.Factory httpDataSourceConfig = new DefaultHttpDataSource.Factory();
        httpDataSourceConfig.setUserAgent(userAgentHeader);
        // The true flag makes the callback use licenseUri even when a key request carries its own
        // URL.
        HttpMediaDrmCallback httpCallback = new HttpMediaDrmCallback(licenseUri, true, httpDataSourceConfig);

        // The fetcher, not httpCallback, is handed to the builder, so it serves the manager's key
        // requests; the header set next still reaches it because the fetcher holds this same
        // callback object.
        LicenseFetcher licenseFetcher = new LicenseFetcher(context.getResources(), packageName, failOnExpiry, isWrapped, otp, playbackInfo, videoId, integrityConfig, licenseUri, fallbackServers, httpCallback, this.listener, href, playerViewId, this.userAgent);
        httpCallback.setKeyRequestProperty("vdo-sdk", "Aegis/1.28.10");

        HashMap keyRequestParameters = new HashMap();
        UUID uuid = C.COMMON_PSSH_UUID;
        ExoMediaDrm.Provider mediaDrmProvider = FrameworkMediaDrm.DEFAULT_PROVIDER;
        int[] sessionTrackTypes = new int[0];
        LoadErrorHandlingPolicy loadErrorPolicy = new DefaultLoadErrorHandlingPolicy();
        UUID widevineUuid = C.WIDEVINE_UUID;
        // With L3 enforcement, MediaDrm instances come from DrmSessionProvider given the stored
        // key set id instead of the framework default.
        if (l3Enforced) {
            mediaDrmProvider = new DrmSessionProvider(this, keySetId);
        }
        widevineUuid.getClass();
        // Without the offline playback flag, load errors are handled by OfflineLoadErrorPolicy
        // rather than the default policy.
        if (!isOffline) {
           loadErrorPolicy = new OfflineLoadErrorPolicy();
        }
        // Settings are fixed here: Widevine, one session, no sessions for clear tracks, clear
        // samples played before keys arrive, and sessions kept alive for 300000 ms (five minutes).
        DefaultDrmSessionManager drmSessionManager = new DefaultDrmSessionManager.Builder().setUuidAndExoMediaDrmProvider(widevineUuid, mediaDrmProvider).setKeyRequestParameters(keyRequestParameters).setMultiSession(false).setUseDrmSessionsForClearContent(sessionTrackTypes).setPlayClearSamplesWithoutKeys(true).setLoadErrorHandlingPolicy(loadErrorPolicy).setSessionKeepaliveMs(300000L).build(licenseFetcher);
        // A stored key set id switches the manager to play back with previously downloaded keys.
        if (config.getKeySetId() != null) {
            drmSessionManager.setMode(DefaultDrmSessionManager.MODE_PLAYBACK, config.getKeySetId());
        }
        return drmSessionManager;
    }

    /**
     * Mode 0 builder: takes scheme, session count, clear content handling and forced track types
     * straight from the configuration.
     */
    public final DefaultDrmSessionManager buildSessionFromMediaItem(DrmConfiguration drmConfig) {

        // In the no-argument mode listener is null, so this uses a default HTTP factory with the
        // (also null) userAgent.
        DataSource.Factory dataSourceConfig = (DataSource.Factory) (Object) this.listener;
        if (dataSourceConfig == null) {
            DefaultHttpDataSource.Factory httpDataSourceConfig = new DefaultHttpDataSource.Factory();
            dataSourceConfig = httpDataSourceConfig;
            httpDataSourceConfig.setUserAgent(this.userAgent);
        }
        Uri uri = drmConfig.licenseUri;
        HttpMediaDrmCallback httpCallback = new HttpMediaDrmCallback(uri == null ? null : uri.toString(), drmConfig.forceDefaultLicenseUri, dataSourceConfig);
        ImmutableMap immutableMap = drmConfig.licenseRequestHeaders;
        ImmutableSet entries = immutableMap.entrySet();
        Iterator iterator = entries.iterator();
        // Every license request header becomes an HTTP request property on each key request; null
        // keys or values throw below.
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();
            key.getClass();
            value.getClass();
            httpCallback.setKeyRequestProperty(key, value);
        }

        HashMap keyRequestParameters = new HashMap();
        UUID uuid = C.COMMON_PSSH_UUID;
        ExoMediaDrm.Provider mediaDrmProvider = FrameworkMediaDrm.DEFAULT_PROVIDER;
        DefaultLoadErrorHandlingPolicy defaultLoadErrorPolicy = new DefaultLoadErrorHandlingPolicy();
        UUID scheme = drmConfig.scheme;
        scheme.getClass();
        boolean multiSession = drmConfig.multiSession;
        boolean playClearContentWithoutKey = drmConfig.playClearContentWithoutKey;
        // Forced track types must be audio (1) or video (2); any other value fails checkArgument
        // with IllegalArgumentException.
        int[] trackTypes = Ints.toArray(drmConfig.forcedSessionTrackTypes);
        for (int trackType : trackTypes) {
            Assertions.checkArgument(trackType == 2 || trackType == 1);
        }
        // The builder receives a copy, so it does not share the array with the loop above.
        int[] trackTypesCopy = (int[]) trackTypes.clone();
        // context is null in the no-argument mode, so the default load error policy is used there.
        LoadErrorHandlingPolicy loadErrorPolicy = (LoadErrorHandlingPolicy) (Object) this.context;
        if (loadErrorPolicy != null) {
            loadErrorPolicy.getClass();
        } else {
            loadErrorPolicy = defaultLoadErrorPolicy;
        }
        DefaultDrmSessionManager drmSessionManager = new DefaultDrmSessionManager.Builder().setUuidAndExoMediaDrmProvider(scheme, mediaDrmProvider).setKeyRequestParameters(keyRequestParameters).setMultiSession(multiSession).setUseDrmSessionsForClearContent(trackTypesCopy).setPlayClearSamplesWithoutKeys(playClearContentWithoutKey).setLoadErrorHandlingPolicy(loadErrorPolicy).setSessionKeepaliveMs(300000L).build(httpCallback);
        // The configuration's key set id is applied in playback mode without a null check, unlike
        // buildSession.
        drmSessionManager.setMode(DefaultDrmSessionManager.MODE_PLAYBACK, drmConfig.getKeySetId());
        return drmSessionManager;
    }
}
