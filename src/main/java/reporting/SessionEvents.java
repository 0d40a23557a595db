package reporting;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.dispatch.ErrorDetail;
import app.download.session.PlaybackSession;
import app.model.TrackInfo;
import app.player.PlaybackError;

/** Records playback events and errors on an analytics session. */
public final class SessionEvents {
    private SessionEvents() {
    }

    private static String describe(PlaybackError error, JSONObject extra) throws JSONException {
        // extra is filled in place and returned as text; callers pass their own object with tag,
        // device or network already set.
        JSONObject json = extra != null ? extra : new JSONObject();
        ErrorDetail detail = error.cause;
        // Without an ErrorDetail, only the message is added.
        if (detail != null) {
            json.put("stage", detail.stage);
            json.put("info", detail.info);
            // statusCode is -1 when no HTTP status was received.
            json.put("statusCode", detail.statusCode);
            json.put("details", detail.details);
        }
        // The message is put last, so it replaces any "message" key already in extra.
        json.put("message", error.errorMessage);
        return json.toString();
    }

    /** An error during playback, with the device's info. */
    public static void reportError(PlaybackSession session, JSONObject deviceInfo, PlaybackError error) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("device", deviceInfo);
        session.recordError(error.errorCode, describe(error, json));
    }

    /** An error while loading, with the reporting component's tag and the device's info. */
    public static void reportLoadError(PlaybackSession session, String tag, JSONObject deviceInfo, PlaybackError error) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("tag", tag);
        json.put("device", deviceInfo);
        session.recordError(error.errorCode, describe(error, json));
    }

    /** An error while preparing, with the reporting component's tag and the network type. */
    public static void logError(PlaybackSession session, String tag, String networkType, PlaybackError error) throws JSONException {
        // Unlike reportError and reportLoadError, this method accepts a null session or error and
        // records nothing.
        if (session == null || error == null) {
            return;
        }
        JSONObject json = new JSONObject();
        json.put("tag", tag);
        json.put("network", networkType);
        session.recordError(error.errorCode, describe(error, json));
    }

    public static void logEvent(PlaybackSession session, String event) {
        if (session != null) {
            // Plain events are recorded with an empty value.
            session.recordEvent(event, "");
        }
    }

    /** The DRM session's key (log session id) for this playback. */
    public static void setSessionKey(PlaybackSession session, String key) {
        if (session != null) {
            session.recordEvent("sessionKey", key);
        }
    }

    public static void putSelectedTracks(PlaybackSession session, TrackInfo[] tracks) throws JSONException {
        if (session == null) {
            return;
        }
        JSONArray array = new JSONArray();
        // tracks must not be null; an empty array records "[]".
        for (TrackInfo track : tracks) {
            JSONObject json = new JSONObject();
            json.put("type", track.type);
            json.put("bitrate", track.bitrate);
            json.put("height", track.height);
            // A track with a null language gets no "language" key, since put with null removes it.
            json.put("language", track.language);
            array.put(json);
        }
        session.recordEvent("selectedTracks", array.toString());
    }

    /** The tags the licence server sent for this playback (licence response "tags"). */
    public static void applyTags(PlaybackSession session, String tags) {
        if (session != null) {
            session.recordEvent("tags", tags);
        }
    }
}
