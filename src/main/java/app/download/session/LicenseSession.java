/*
 * Keeps the events of one downloaded media's session in memory and links its id to the media in
 * the sessions table. Playback-only hooks are empty here, and recording stops once the session
 * ends.
 */
package app.download.session;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import app.download.DownloadDatabase;
import app.download.state.DownloadInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The session of one downloaded media: opened with the license request's embed info, it keeps the
 * download events (downloadChanged, downloadRemoved, downloadError, metaFailed) sent to it; its id
 * is stored in the sessions table.
 */
public final class LicenseSession extends PlaybackSession {
    public final Context context;
    public final DownloadInfo request;
    public final String downloadFolder;
    public boolean ended;

    public LicenseSession(Context context, JSONObject licenseRequest, String mediaId, String appId, String payloadUid, String deviceId, DownloadInfo request, String downloadFolder) throws ConfigParseException {
        super(context, licenseRequest, mediaId, new JSONObject(), appId, payloadUid, deviceId, false);
        this.context = context;
        this.request = request;
        this.downloadFolder = downloadFolder;
        // This insert must come after super(), because sessionId is set by the parent constructor;
        // it links mediaId to that id in the sessions table.
        ContentValues values = new ContentValues();
        values.put("mediaId", mediaId);
        values.put("sessionId", sessionId);
        DownloadDatabase.getInstance(context).insertRow("sessions", values);
    }

    public final void sendEvent(String event, String json) {
        recordEvent(event, json);
    }

    /**
     * emit, sendEvent and recordEvent all record the same event, so callers can use any of these
     * names.
     */
    public final void emit(String event, String json) {
        sendEvent(event, json);
    }

    public final void release() {
        endSession();
    }

    @Override
    public void recordBeat(int start) {
    }

    @Override
    public void recordError(Integer code, String message) {
        // Formats the event info as "code: message". For example, 403 with "denied" gives "403:
        // denied", and a null code gives "null: denied".
        recordEvent("error", String.valueOf(code) + ": " + message);
    }

    @Override
    public void setTech(String tech) {
        techName = tech;
    }

    @Override
    public synchronized void recordEvent(String event, String moreInfo) {
        // Once endSession has run, every later event is dropped without notice.
        if (ended) {
            return;
        }
        try {
            // Each entry is appended to sessionInfo's "events" array with its name, its info and
            // the elapsed time "t". If the array is missing, the JSONException is caught and the
            // event is lost.
            JSONArray events = sessionInfo.getJSONArray("events");
            events.put(new JSONObject().put("name", event).put("info", moreInfo).put("t", elapsedMillis()));
        } catch (JSONException e) {
            Log.getStackTraceString(e);
        }
    }

    @Override
    public void recordTrace(JSONObject infoJson, String state, String positionStamp) {
    }

    /**
     * This method and recordEvent are both synchronized, so an event racing the end of the session
     * is either fully recorded or dropped.
     */
    @Override
    public synchronized void endSession() {
        ended = true;
    }

    @Override
    public void setPlaybackState(String state) {
    }

    @Override
    public void setViewer(String viewerId) {
    }
}
