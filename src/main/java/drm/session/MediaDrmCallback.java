package drm.session;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import b7.ImmutableMap;
import b7.ImmutableSet;

import app.player.DrmSessionProvider;
import app.player.LicenseFetcher;
import app.player.OfflineLoadErrorPolicy;

import com.ralronia.aegis.analytics.internal.AppAnalytics;

import d4.DefaultLoadErrorPolicy;

import f1.DrmConfig;
import f1.DrmConstants;
import f1.MediaItem;

import h1.IntArrays;
import app.text.PlayerUtils;
import i1.Util;
import l1.DataSourceConfig;
import l1.HttpDataSourceConfig;
import o4.Assertions;
import app.download2.DownloadRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Hands out one DRM session per DRM configuration. The last configuration and the session built
 * for it are cached, and are replaced only when a different configuration arrives.
 */
public final class MediaDrmCallback implements DrmSessionAcquirer {
    public DrmConfig drmConfig;
    public LicenseException sessionManager;
    // 1 builds sessions through the SDK's license fetcher, 0 through the configured request headers
    public final int mode;
    public final Object lock;
    public app.input.ViewListener listener;
    public Context context;
    public String userAgent;

    public MediaDrmCallback(Context context) {
        this.mode = 1;
        this.listener = new app.input.ViewListener(this, 12);
        this.context = context;
        this.lock = new Object();
        if (this.userAgent == null) {
            boolean analyticsEnabled = AppAnalytics.enabled;
            this.userAgent = AppAnalytics.init(context);
        }
    }

    public MediaDrmCallback() {
        this.mode = 0;
        this.lock = new Object();
    }

    /**
     * Used when mode is not 0. Builds sessions through buildSession.
     */
    private DrmSession resolveSession(MediaItem mediaItem) {
        // getClass() throws a NullPointerException when the item has no local configuration,
        // before any DRM handling.
        mediaItem.localConfiguration.getClass();
        DrmConfig config = mediaItem.localConfiguration.drmConfiguration;
        // A media item with no DRM configuration gets the empty session and leaves the cache as it
        // is.
        if (config == null) {
            return DrmSession.EMPTY;
        }
        // drmConfig and sessionManager are read and replaced together under the lock, so a caller
        // never pairs one configuration with another's session.
        synchronized (this.lock) {
            // An equal configuration returns the cached session, so repeated calls share one
            // session instead of building a new one each time.
            if (!Util.areEqual(config, this.drmConfig)) {
                this.drmConfig = config;
                this.sessionManager = buildSession(config);
            }
            LicenseException session = this.sessionManager;
            session.getClass();
            return session;
        }
    }

    @Override
    public final DrmSession acquireSession(MediaItem mediaItem) {
        switch (this.mode) {
            case 0:
                mediaItem.localConfiguration.getClass();
                DrmConfig config = mediaItem.localConfiguration.drmConfiguration;
                if (config == null) {
                    return DrmSession.EMPTY;
                }
                synchronized (this.lock) {
                    if (!Util.areEqual(config, this.drmConfig)) {
                        this.drmConfig = config;
                        this.sessionManager = buildSessionFromMediaItem(config);
                    }
                    DrmSession session = this.sessionManager;
                    session.getClass();
                    return session;
                }
            default:
                return resolveSession(mediaItem);
        }
    }

    /**
     * Takes its settings from licenseRequestHeaders entries rather than from DrmConfig fields. A
     * missing key yields null, and its flag then stays false.
     */
    public final LicenseException buildSession(DrmConfig config) {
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
        // Only the exact string "true" enables enforcement. A missing key falls back to "false".
        boolean l3Enforced = l3Enforcement != null && l3Enforcement.equals("true");
        Context context = this.context;
        DownloadRequest downloadRequest = new DownloadRequest(context, otp, integrityCloudId, 28);

        // Each flag is set only when the header's value equals its own name, for example
        // wrapped="wrapped".
        boolean isWrapped = wrapped != null && wrapped.equals("wrapped");
        boolean isOffline = offlinePlayback != null && offlinePlayback.equals("offlinePlayback");
        boolean failOnExpiry = failOnKeyRequestWithExpiry != null && failOnKeyRequestWithExpiry.equals("failOnKeyRequestWithExpiry");
        byte[] keySetId = config.getKeySetId();
        ArrayList emptyServers = new ArrayList<>();
        ArrayList fallbackServers;
        // The value is expected to be a JSON array of strings, e.g. ["a","b"] gives two servers.
        // Malformed JSON is logged and gives an empty list instead of failing the session.
        if (fallbackLicenseServers != null) {
            try {
                char[] chars = PlayerUtils.CHARS;
                fallbackServers = new ArrayList<>();
                JSONArray jSONArray = new JSONArray(fallbackLicenseServers);
                for (int i = 0; i < jSONArray.length(); i++) {
                    fallbackServers.add(jSONArray.getString(i));
                }
            } catch (JSONException e) {
                Log.getStackTraceString(e);
                char[] chars = PlayerUtils.CHARS;
                fallbackServers = emptyServers;
            }
        } else {
            fallbackServers = emptyServers;
        }
        HttpDataSourceConfig httpDataSourceConfig = new HttpDataSourceConfig();
        httpDataSourceConfig.userAgent = userAgentHeader;
        HttpDataSource httpDataSource = new HttpDataSource(licenseUri, true, httpDataSourceConfig);

        LicenseFetcher licenseFetcher = new LicenseFetcher(context.getResources(), packageName, failOnExpiry, isWrapped, otp, playbackInfo, videoId, downloadRequest, licenseUri, fallbackServers, httpDataSource, this.listener, href, playerViewId, new androidx.emoji2.text.u_2(this.userAgent, 0));
        // requestProperties is shared with the data source, so writes to it are made under its own
        // lock.
        synchronized (httpDataSource.requestProperties) {
            httpDataSource.requestProperties.put("vdo-sdk", "Aegis/1.28.10");
        }

        HashMap hashMap = new HashMap();
        UUID uuid = DrmConstants.COMMON_UUID;
        MediaDrmProvider mediaDrmProvider = MediaDrmSession.DEFAULT_PROVIDER;
        int[] sessionTrackTypes = new int[0];
        DefaultLoadErrorPolicy loadErrorPolicy = new DefaultLoadErrorPolicy();
        UUID widevineUuid = DrmConstants.WIDEVINE_UUID;
        // With enforcement on, the default provider is replaced by one built with this callback
        // and the key set id.
        if (l3Enforced) {
            mediaDrmProvider = new DrmSessionProvider(this, keySetId);
        }
        widevineUuid.getClass();
        if (!isOffline) {
           loadErrorPolicy = new OfflineLoadErrorPolicy();
        }
        LicenseException licenseException = new LicenseException(widevineUuid, mediaDrmProvider, licenseFetcher, hashMap, false, sessionTrackTypes, true, loadErrorPolicy, 300000L);
        // A stored offline key set is loaded only when present. buildSessionFromMediaItem always
        // calls prepare, even with null.
        if (config.getKeySetId() != null) {
            licenseException.prepare(0, config.getKeySetId());
        }
        return licenseException;
    }

    /**
     * Used when mode is 0. Every licenseRequestHeaders entry is sent as a request property on the
     * license data source.
     */
    public final LicenseException buildSessionFromMediaItem(DrmConfig drmConfig) {

        DataSourceConfig dataSourceConfig = (DataSourceConfig) (Object) this.listener;
        if (dataSourceConfig == null) {
            HttpDataSourceConfig httpDataSourceConfig = new HttpDataSourceConfig();
            dataSourceConfig = httpDataSourceConfig;
            httpDataSourceConfig.userAgent = this.userAgent;
        }
        Uri uri = drmConfig.licenseUri;
        HttpDataSource httpDataSource = new HttpDataSource(uri == null ? null : uri.toString(), drmConfig.forceDefaultLicenseUri, dataSourceConfig);
        ImmutableMap immutableMap = drmConfig.licenseRequestHeaders;
        ImmutableSet entries = immutableMap.entrySet;
        // The entry set is built once and kept on the map for later iterations.
        if (entries == null) {
            entries = immutableMap.createEntrySet();
            immutableMap.entrySet = entries;
        }
        Iterator iterator = entries.iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();
            // A null header key or value throws here before anything is written to
            // requestProperties.
            key.getClass();
            value.getClass();
            synchronized (httpDataSource.requestProperties) {
                httpDataSource.requestProperties.put(key, value);
            }
        }

        HashMap hashMap = new HashMap();
        UUID uuid = DrmConstants.COMMON_UUID;
        MediaDrmProvider mediaDrmProvider = MediaDrmSession.DEFAULT_PROVIDER;
        DefaultLoadErrorPolicy defaultLoadErrorPolicy = new DefaultLoadErrorPolicy();
        UUID scheme = drmConfig.scheme;
        scheme.getClass();
        boolean multiSession = drmConfig.multiSession;
        boolean playClearContentWithoutKey = drmConfig.playClearContentWithoutKey;
        int[] trackTypes = IntArrays.toArray(drmConfig.forcedSessionTrackTypes);
        for (int trackType : trackTypes) {
            // Forced session track types must be 1 or 2. Any other value fails the check and no
            // session is built.
            Assertions.checkArgument(trackType == 2 || trackType == 1);
        }
        // The session gets its own copy, so later changes to trackTypes cannot reach it.
        int[] trackTypesCopy = (int[]) trackTypes.clone();
        h2.EventListener eventListener = (h2.EventListener) this.context;
        if (eventListener != null) {
            eventListener.getClass();
        } else {
            eventListener = defaultLoadErrorPolicy;
        }
        LicenseException licenseException = new LicenseException(scheme, mediaDrmProvider, httpDataSource, hashMap, multiSession, trackTypesCopy, playClearContentWithoutKey, eventListener, 300000L);
        licenseException.prepare(0, drmConfig.getKeySetId());
        return licenseException;
    }
}
