package util;

import android.content.Context;
import android.net.Uri;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** Manifest URL helpers of the DASH player. */
public final class ManifestUris {
    private ManifestUris() {
    }

    /**
     * The manifest URI of a media with the given query parameters added to its meta's DASH
     * manifest URL, or null when there are no parameters (the meta's URL is then used as is).
     */
    public static Uri resolveManifestUri(Context context, String mediaId, String metaJson, Map<String, String> manifestParams) throws JSONException {
        // For no parameters this returns null, not the meta's URI, so callers fall back
        // themselves.
        if (manifestParams == null || manifestParams.isEmpty()) {
            return null;
        }
        // The meta must hold dash.manifest, or this throws JSONException.
        Uri.Builder builder = Uri.parse(new JSONObject(metaJson).getJSONObject("dash").getString("manifest")).buildUpon();
        for (Map.Entry<String, String> entry : manifestParams.entrySet()) {
            // Values are appended, so a key already in the manifest URL appears twice. Order
            // follows the map's iteration.
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.build();
    }
}
