package app.player;

import java.util.UUID;

import fallback.DummyDrmSession;

import drm.DefaultDrmSession;
import drm.DrmInitException;
import drm.DrmSession;
import drm.DrmSessionManagerProvider;
import drm.MediaDrmCallback;

import app.text.PlayerUtils;

import media.DrmConstants;

import datasource.HttpDataSourceConfig;

import security.SecurityLevel;

import drm.DrmSessionException;

/**
 * Creates a Widevine DRM session. It falls back to L3, or to a dummy session, when the device
 * cannot use a stronger level.
 */
public final class DrmSessionProvider implements DrmSessionManagerProvider {
    public final MediaDrmCallback drmCallback;
    public final byte[] keyData;

    public DrmSessionProvider(final MediaDrmCallback drmCallback, final byte[] keyData) {
        this.drmCallback = drmCallback;
        this.keyData = keyData;
    }

    @Override
    public final DrmSession acquire(UUID uuid) {
        // Fails fast with NullPointerException when no callback was given.
        this.drmCallback.getClass();

        byte[] data = this.keyData;
        DrmSession drmSession;
        try {
            // Fall back to L3 unless L1 provisioning succeeds
            boolean forceL3;
            if (data != null) {
                HttpDataSourceConfig factory = new HttpDataSourceConfig();
                factory.userAgent = "VdoDrmSessionManagerProvider";
                SecurityLevel securityLevel = SecurityLevel.L1;

                // Provisioning is tried first at L1, then at L3. If both fail the level becomes
                // NOT_SET, and that still forces L3 below.
                try {
                    PlayerUtils.runDrmProvisioning(factory, securityLevel, data);
                } catch (DrmSessionException e) {
                    securityLevel = SecurityLevel.L3;

                    try {
                        PlayerUtils.runDrmProvisioning(factory, securityLevel, data);
                    } catch (DrmSessionException e1) {
                        securityLevel = SecurityLevel.NOT_SET;
                    }
                }

                forceL3 = securityLevel != SecurityLevel.L1;
            } else {
                // Without key data no provisioning is attempted, and the session is always forced
                // to L3.
                forceL3 = true;
            }

            DefaultDrmSession defaultDrmSession = DefaultDrmSession.newInstance(DrmConstants.WIDEVINE_UUID);
            drmSession = defaultDrmSession;
            if (forceL3) {
                defaultDrmSession.mediaDrm.setPropertyString("securityLevel", "L3");
            }

        } catch (DrmInitException e) {
            drmSession = new DummyDrmSession();
        }

        return drmSession;
    }
}
