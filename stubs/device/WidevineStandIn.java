package device;

import android.media.MediaDrm;

import java.util.HashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * STAND-IN for the device's Widevine CDM, which Robolectric has not (its MediaDrm natives answer
 * null): an L3 device whose key requests carry the init data, so the licence request is built and
 * sent to the licence server. The tests and the start (host.AppHost) install it as a Robolectric shadow.
 */
@Implements(MediaDrm.class)
public class WidevineStandIn {
    @Implementation
    protected String getPropertyString(String name) {
        return "securityLevel".equals(name) ? "L3" : "";
    }

    @Implementation
    protected byte[] openSession() {
        return new byte[] {1};
    }

    @RealObject
    private MediaDrm drm;

    @Implementation
    protected MediaDrm.PlaybackComponent getPlaybackComponent(byte[] sessionId) {
        return drm.new PlaybackComponent(sessionId);
    }

    @Implementation
    protected MediaDrm.KeyRequest getKeyRequest(byte[] scope, byte[] init, String mimeType, int keyType,
            HashMap<String, String> parameters) {
        MediaDrm.KeyRequest request = ReflectionHelpers.callConstructor(MediaDrm.KeyRequest.class);
        // The request body is the init data itself, not a licence challenge built by a CDM.
        ReflectionHelpers.setField(request, "mData", init);
        ReflectionHelpers.setField(request, "mDefaultUrl", "");
        return request;
    }
}
