/*
 * Records a playback's analytics into the inherited sessionInfo JSON. Beats, events (errors
 * included) and traces are appended to its arrays, each stamped with the session's elapsed time,
 * while tech and viewer are set as plain fields. endSession adds the meta, the meta timing and the
 * session duration, posts the whole JSON to the metrics server on a new thread, and marks the
 * session closed. Every public method is synchronized, so recordings from different threads are
 * serialised on the session object.
 */
package session;

import android.content.Context;
import android.util.Log;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.download.session.ConfigParseException;
import app.download.session.PlaybackSession;
import timing.DurationCallback;

/**
 * The analytics session of one streamed or offline playback: it keeps the beats, events, errors
 * and traces of the playback in its session info, with the media's meta (id, title, duration,
 * techs) once the meta is known, and the meta request's timing.
 */
public class TrackedSession extends PlaybackSession {
    /** set once the session has ended; nothing more is recorded */
    public boolean closed;
    public JSONObject metaJson;
    public DurationCallback durationUpdate;
    public long timingMs;
    public String playbackState;

    public TrackedSession(Context context, JSONObject embedInfo, String mediaId, String referrerUrl, String referrerVersion, String viewerId, boolean isLive) throws ConfigParseException {
        super(context, embedInfo, mediaId, new JSONObject(), referrerUrl, referrerVersion, viewerId, isLive);
    }

    /**
     * This is the shared path of the record methods. It stamps the entry with t = elapsedMillis()
     * and adds it to the named sessionInfo array. After close it adds nothing, and if the array is
     * missing from sessionInfo, getJSONArray throws and the entry is dropped.
     */
    private void append(String array, JSONObject entry) {
        if (closed) {
            return;
        }
        try {
            JSONArray entries = sessionInfo.getJSONArray(array);
            entries.put(entry.put("t", elapsedMillis()));
        } catch (JSONException e) {
            Log.getStackTraceString(e);
        }
    }

    @Override
    public synchronized void recordBeat(int start) {
        try {
            append("beats", new JSONObject().put("start", start));
        } catch (JSONException e) {
            Log.getStackTraceString(e);
        }
    }

    @Override
    public synchronized void recordError(Integer code, String message) {
        try {
            // code may be null; org.json's put with a null value removes the key, so such an error
            // event carries no code.
            append("events", new JSONObject().put("name", "error").put("code", code).put("info", message));
        } catch (JSONException e) {
            Log.getStackTraceString(e);
        }
    }

    @Override
    public synchronized void setTech(String tech) {
        techName = tech;
        try {
            sessionInfo.put("tech", tech);
        } catch (JSONException e) {
            Log.getStackTraceString(e);
        }
    }

    @Override
    public synchronized void recordEvent(String event, String moreInfo) {
        try {
            append("events", new JSONObject().put("name", event).put("info", moreInfo));
        } catch (JSONException e) {
            Log.getStackTraceString(e);
        }
    }

    @Override
    public synchronized void recordTrace(JSONObject infoJson, String state, String positionStamp) {
        try {
            append("traces", new JSONObject().put("info", infoJson).put("state", state).put("position", positionStamp));
        } catch (JSONException e) {
            Log.getStackTraceString(e);
        }
    }

    @Override
    public synchronized void endSession() {
        // A second call returns here, so a session's report is posted at most once.
        if (closed) {
            return;
        }
        try {
            // media is added only when the meta arrived before the end; metaTiming and
            // sessionDuration are written either way.
            if (metaJson != null) {
                sessionInfo.put("media", metaJson);
            }
            sessionInfo.put("metaTiming", timingMs);
            sessionInfo.put("sessionDuration", elapsedMillis());
            // The ended session, with its playback report, goes to the metrics server off this thread.
            new Thread(new UploadRequest(new URL(System.getProperty("welnevio.platform", "https://metrics.example") + "/api/v2/"), sessionInfo.toString(), serverSessionId -> { })).start();
        } catch (JSONException | MalformedURLException e) {
            Log.getStackTraceString(e);
        }
        // closed is set even when building the upload throws, so a failed end is not attempted
        // again and later record calls are ignored.
        closed = true;
    }

    @Override
    public synchronized void setPlaybackState(String state) {
        // The state is only kept on the object and is not written into sessionInfo.
        this.playbackState = state;
    }

    @Override
    public synchronized void setViewer(String viewerId) {
        try {
            sessionInfo.put("viewer", viewerId);
        } catch (JSONException e) {
            Log.getStackTraceString(e);
        }
    }
}
