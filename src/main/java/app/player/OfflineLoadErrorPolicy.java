package app.player;

import androidx.media3.common.C;
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy;

/**
 * The DRM session manager's load-error policy for streamed playback: a failed licence request is
 * not retried, so its error reaches the player (and its L1 to L3 fallback) at once.
 */
public final class OfflineLoadErrorPolicy extends DefaultLoadErrorHandlingPolicy {
    @Override
    public long getRetryDelayMsFor(LoadErrorInfo loadErrorInfo) {
        // TIME_UNSET means no retry, so the error is raised at once rather than after retries.
        return C.TIME_UNSET;
    }
}
