/*
 * Builds the JSON body of a feedback report from the playback info string and the session's and
 * label's own JSON, plus a fixed sdk tag; toString is where the body is assembled.
 */
package serial;

import org.json.JSONException;
import org.json.JSONObject;

import report.ReportLabel;
import report.ReportSession;

/** The player's feedback report; toString() gives the JSON body that is sent. */
public final class ReportPayload {
    public final String playbackInfo;
    public final ReportSession session;
    public final ReportLabel label;

    public ReportPayload(String playbackInfo, ReportSession session, ReportLabel label) {
        this.playbackInfo = playbackInfo;
        this.session = session;
        this.label = label;
    }

    @Override
    public String toString() {
        try {
            return new JSONObject()
                    .put("playbackInfo", playbackInfo)
                    .put("session", session.toJson())
                    .put("feedback", label.toJson())
                    .put("sdk", "Aegis/1.28.10")
                    .toString();
        } catch (JSONException e) {
            // toString cannot declare a checked exception, so a JSONException from put is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }
}
