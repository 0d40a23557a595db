package report;

import org.json.JSONException;
import org.json.JSONObject;

/** The playback a feedback report is about: the OTP and playbackInfo the player was given. */
public final class ReportSession {
    public final String otp;
    public final String playbackInfo;

    public ReportSession(String otp, String playbackInfo) {
        this.otp = otp;
        this.playbackInfo = playbackInfo;
    }

    public JSONObject toJson() throws JSONException {
        // A null otp or playbackInfo is left out, since put with a null value removes the key.
        return new JSONObject().put("otp", otp).put("playbackInfo", playbackInfo);
    }
}
