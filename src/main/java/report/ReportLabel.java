package report;

import org.json.JSONException;
import org.json.JSONObject;

/** What the viewer reported: the picked feedback category and the typed text. */
public final class ReportLabel {
    public final String label;
    public final String text;

    public ReportLabel(String label, String text) {
        this.label = label;
        this.text = text;
    }

    public JSONObject toJson() throws JSONException {
        // JSONObject.put with a null value removes the key, so a null label or text is left out.
        return new JSONObject().put("label", label).put("text", text);
    }
}
