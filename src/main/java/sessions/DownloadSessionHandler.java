package sessions;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import app.download.DownloadDatabase;
import app.download.state.DownloadInfo;
import network.RequestQueue;

/**
 * The analytics session of one download: the report payload (TaskDispatcher kind 9 adds the
 * selected tracks and sends it), and the session id it gets back, kept in the sessions table so a
 * later report of the same download reuses it; refreshTask runs once the id is known.
 */
public final class DownloadSessionHandler {
    public final JSONObject payload;
    public final DownloadInfo downloadInfo;
    public final String downloadLocation;
    public final DownloadDatabase database;
    public final String contentId;
    public final RequestQueue requestQueue;
    public final Runnable refreshTask;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public String sessionId;
    // contentId, mainHandler and refreshTask under the names the report task (TaskDispatcher 9) reads.
    public final String downloadId;
    public final Handler handler = mainHandler;
    public final Runnable sessionRunnable;

    public DownloadSessionHandler(DownloadDatabase database, String contentId, JSONObject payload, DownloadInfo downloadInfo,
                                  String downloadLocation, RequestQueue requestQueue, Runnable refreshTask) {
        this.database = database;
        this.contentId = contentId;
        this.payload = payload;
        this.downloadInfo = downloadInfo;
        this.downloadLocation = downloadLocation;
        this.requestQueue = requestQueue;
        this.refreshTask = refreshTask;
        // These two aliases hold the same values as contentId and refreshTask, and are final, so
        // they cannot drift apart.
        this.downloadId = contentId;
        this.sessionRunnable = refreshTask;
    }

    /** setSessionId under the name the report task calls. */
    public final void storeSessionId(String sessionId) {
        // Same check and insert as setSessionId.
        setSessionId(sessionId);
    }

    public final synchronized void setSessionId(String sessionId) {
        // The sessions table has no unique key, so this check is what keeps one id from being
        // stored twice for a content. The database read happens under this object's lock.
        boolean known = sessionId.equals(this.sessionId) || sessionId.equals(database.getSessionId(contentId));
        // The field takes the new id even when no row is written.
        this.sessionId = sessionId;
        if (!known) {
            ContentValues values = new ContentValues();
            values.put("mediaId", contentId);
            values.put("sessionId", sessionId);
            database.insertRow("sessions", values);
        }
    }
}
