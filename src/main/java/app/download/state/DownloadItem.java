package app.download.state;

import app.model.DrmConfig;
import app.model.TrackInfo;

import java.util.HashMap;
import java.util.List;

/**
 * The download options of one media, as read from its meta and manifest: info, tracks, the meta
 * JSON, manifest URL (as given, and with its token query), poster, the license token parameters
 * (JSON with token, videoId, playbackInfo), captions and chapters.
 */
public final class DownloadItem {
    public final String mediaId;
    public final DrmConfig mediaInfo;
    public final TrackInfo[] tracks;
    public final String meta;
    public final String streamUrl;
    public final String posterUrl;
    public final String manifestUrl;
    public final String title;
    public final String tokenParams;
    /**
     * Raw lists; their element types are set by the code that fills them.
     */
    public final List captions;
    public final List chapters;
    public final HashMap extras;

    /**
     * Seven String arguments run mediaId, meta, streamUrl, posterUrl, manifestUrl, title,
     * tokenParams. A swap among them compiles unnoticed.
     */
    public DownloadItem(String mediaId, DrmConfig mediaInfo, TrackInfo[] tracks, String meta, String streamUrl, String posterUrl, String manifestUrl, String title, String tokenParams, List captions, List chapters, HashMap extras) {
        this.mediaId = mediaId;
        this.mediaInfo = mediaInfo;
        this.tracks = tracks;
        this.meta = meta;
        this.streamUrl = streamUrl;
        this.posterUrl = posterUrl;
        this.manifestUrl = manifestUrl;
        this.title = title;
        this.tokenParams = tokenParams;
        this.captions = captions;
        this.chapters = chapters;
        this.extras = extras;
    }
}
