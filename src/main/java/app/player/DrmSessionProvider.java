/*
 * Supplies the ExoMediaDrm for a DRM session and picks the Widevine security level by trying
 * provisioning first. With key data, provisioning is tried at L1, then at L3. Only an L1 success
 * leaves the device's default level. Any other outcome, or missing key data, sets the
 * "securityLevel" property to L3. A device without Widevine support gets a DummyExoMediaDrm.
 */
package app.player;

import java.util.UUID;

import androidx.media3.common.C;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.drm.DrmSession;
import androidx.media3.exoplayer.drm.DrmSession.DrmSessionException;
import androidx.media3.exoplayer.drm.DummyExoMediaDrm;
import androidx.media3.exoplayer.drm.ExoMediaDrm;
import androidx.media3.exoplayer.drm.FrameworkMediaDrm;
import androidx.media3.exoplayer.drm.UnsupportedDrmException;

import drm.session.MediaDrmCallback;

import app.text.PlayerUtils;



import security.SecurityLevel;


public final class DrmSessionProvider implements ExoMediaDrm.Provider {
    public final MediaDrmCallback drmCallback;
    public final byte[] keyData;

    public DrmSessionProvider(final MediaDrmCallback drmCallback, final byte[] keyData) {
        this.drmCallback = drmCallback;
        this.keyData = keyData;
    }

    @Override
    public final ExoMediaDrm acquireExoMediaDrm(UUID uuid) {
        // getClass throws NullPointerException when drmCallback is null, so a provider without a
        // callback fails here.
        this.drmCallback.getClass();

        byte[] data = this.keyData;
        ExoMediaDrm mediaDrm;
        try {
            // Fall back to L3 unless L1 provisioning succeeds
            boolean forceL3;
            if (data != null) {
                DefaultHttpDataSource.Factory factory = new DefaultHttpDataSource.Factory();
                factory.setUserAgent("VdoDrmSessionManagerProvider");
                SecurityLevel securityLevel = SecurityLevel.L1;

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
                forceL3 = true;
            }

            // Widevine is used whatever uuid is passed in.
            FrameworkMediaDrm frameworkMediaDrm = FrameworkMediaDrm.newInstance(C.WIDEVINE_UUID);
            mediaDrm = frameworkMediaDrm;
            if (forceL3) {
                frameworkMediaDrm.setPropertyString("securityLevel", "L3");
            }

        } catch (UnsupportedDrmException e) {
            mediaDrm = new DummyExoMediaDrm();
        }

        return mediaDrm;
    }
}
