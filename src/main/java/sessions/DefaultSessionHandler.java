package sessions;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import app.download.session.ConfigParseException;
import session.TrackedSession;

/**
 * The analytics session of one streamed playback (log tag "DefaultSH"), as cached by
 * PlayerConfigParser: a TrackedSession that also keeps the session id the metrics server gave it
 * (app.input.ViewListener mode 9), the session time of the last licence response, and a task run
 * on the main thread once the id is known. released is set when the session ends.
 */
public class DefaultSessionHandler extends TrackedSession {
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final Runnable refreshTask;
    public boolean released;
    public long sessionTime;
    public String serverSessionId;

    public DefaultSessionHandler(Context context, JSONObject embedInfo, String mediaId, String referrerUrl, String referrerVersion,
                                 String viewerId, boolean isLive, Runnable refreshTask) throws ConfigParseException {
        super(context, embedInfo, mediaId, referrerUrl, referrerVersion, viewerId, isLive);
        this.refreshTask = refreshTask;
    }

    /**
     * Synchronized with the recorders, so serverSessionId and sessionTag change together.
     */
    public final synchronized void setSessionId(String sessionId) {
        this.serverSessionId = sessionId;
        this.sessionTag = sessionId;
    }

    @Override
    public synchronized void endSession() {
        // Set before the base call, so it becomes true even when the session was already closed
        // and the base returns early.
        released = true;
        super.endSession();
    }
}
