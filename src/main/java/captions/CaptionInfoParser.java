package captions;

import org.json.JSONException;
import org.json.JSONObject;

import playback.Caption;

/** Reads a caption entry as a download stores it ("caption_info": url, lang, label, isDefault, captionName). */
public final class CaptionInfoParser {
    private CaptionInfoParser() {
    }

    public static Caption parse(JSONObject json) throws JSONException {
        // url, lang and label are required and throw JSONException when absent. isDefault defaults
        // to false and captionName to null.
        return new Caption(json.getString("url"), json.getString("lang"), json.getString("label"),
                json.optBoolean("isDefault", false), json.optString("captionName", null));
    }
}
