package session;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Read access to a media's meta JSON (title, description, posters, techs). */
public final class MetaDataTrack {
    public final JSONObject json;

    public MetaDataTrack(String metaJson) throws JSONException {
        // The meta is parsed once. A string that is not a JSON object fails construction with
        // JSONException.
        this.json = new JSONObject(metaJson);
    }

    public final String getTitle() {
        // A missing title gives null, not an empty string.
        return json.optString("title", null);
    }

    public final String getDescription() {
        return json.optString("description", null);
    }

    /** The poster URLs, in the meta's order; null when the meta has none. */
    public final String[] getPosters() throws JSONException {
        JSONArray posters = json.optJSONArray("posters");
        if (posters == null) {
            return null;
        }
        String[] urls = new String[posters.length()];
        for (int i = 0; i < posters.length(); i++) {
            // Every poster entry must be an object with a "url", or the whole call throws.
            urls[i] = posters.getJSONObject(i).getString("url");
        }
        return urls;
    }

    /** The stream techs the meta lists ("dash", "hlse", "h6"). */
    public final String[] getStreamTypes() throws JSONException {
        // Unlike posters, a missing "tech" array throws instead of giving null.
        JSONArray tech = json.getJSONArray("tech");
        String[] types = new String[tech.length()];
        for (int i = 0; i < tech.length(); i++) {
            types[i] = tech.getString(i);
        }
        return types;
    }
}
