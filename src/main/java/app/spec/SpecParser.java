package app.spec;

import app.download.DownloadSpec;
import app.download.MediaSpec;
import app.download.session.PlayerConfigParser;
import app.gesture.DownloadUtils;
import app.model.DrmConfig;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the license request spec of one download from its dlspec: the license token params
 * (JSON with token, videoId, playbackInfo), the license URL and fallback servers, the folder,
 * the manifest URL, the media info from the meta, and the track ids of "dss.dlopts".
 */
public final class SpecParser {
    public final DownloadSpec spec;
    public final String mediaId;
    public final int variant;

    public SpecParser(DownloadSpec spec, String mediaId, int variant) {
        this.spec = spec;
        this.mediaId = mediaId;
        this.variant = variant;
    }

    /**
     * Throws JSONException when dss.lictokenparams or dss.dlopts is not a JSON object, when dlopts
     * has no "tids" array or a tid is not an int, or when the token params have no "token".
     */
    public final MediaSpec parse() throws JSONException {
        DownloadSpec spec = this.spec;
        String tokenParams = spec.getValue("dss.lictokenparams");
        JSONObject tokenJson = new JSONObject(tokenParams);
        PlayerConfigParser meta = new PlayerConfigParser(spec.getValue("dss.meta"));
        JSONArray trackIds = new JSONObject(spec.getValue("dss.dlopts")).getJSONArray("tids");
        // Each tid goes into both the list and the int array, in the same order. An empty "tids"
        // gives an empty list and a zero-length array.
        ArrayList tracks = new ArrayList();
        int[] selectedTrackIndexes = new int[trackIds.length()];
        for (int i = 0; i < trackIds.length(); i++) {
            tracks.add(trackIds.getInt(i));
            selectedTrackIndexes[i] = trackIds.getInt(i);
        }
        DrmConfig drmInfo = new DrmConfig(3, mediaId, meta.getTitle(), meta.getDescription(), meta.getDurationMs());
        // The whole token params string goes along with the token read out of it.
        return new MediaSpec(tokenParams, spec.getValue("dss.mid"), tokenJson.getString("token"), meta.getTitle(),
                meta.getDescription(), tracks, spec.getValue("dss.lic"), spec.getValue("dss.fbservers"),
                spec.getValue("dss.loc"), spec.getValue("dss.manf"), null, mediaId, drmInfo,
                selectedTrackIndexes, DownloadUtils.userAgent);
    }
}
