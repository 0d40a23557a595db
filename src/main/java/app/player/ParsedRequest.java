package app.player;

import app.dispatch.PlaybackMode;
import app.model.TrackInfo;
import androidx.media3.exoplayer.offline.Download;
import app.player2.PlaybackInfo;

/**
 * Immutable bundle of one parsed playback request. Values are stored exactly as given.
 */
public final class ParsedRequest {
    public final PlaybackInfo config;
    public final String contentType;
    public final String description;
    public final Download drmInfo;
    public final boolean enabled;
    public final int durationMs;
    public final String encodedKey;
    public final TrackInfo[] formats;
    public final boolean hidden;
    public final String label;
    public final boolean live;
    public final String mimeType;
    public final PlaybackMode request;
    public final float speed;
    public final String title;
    // the same values under the names BaseVdoPlayer and its subclasses read
    public final PlaybackInfo initParams;
    public final boolean isDownloaded;
    public final PlaybackMode source;
    public final TrackInfo[] tracks;
    public final String preferredCaption;
    public final int forcedStartMs;
    public final boolean alreadyPrepared;
    public final String metadata;
    public final boolean playWhenReady;
    public final String captionsData;

    /**
     * The boolean arguments are not in field order: enabled comes first, then live, then
     * hidden.
     */
    public ParsedRequest(PlaybackInfo playbackInfo, String title, int durationMs, String description, TrackInfo[] formats, String encodedKey, String contentType, Download drmInfo, PlaybackMode request, float speed, boolean enabled, boolean live, String mimeType, String label, boolean hidden) {
        this.config = playbackInfo;
        this.title = title;
        this.durationMs = durationMs;
        this.description = description;
        this.formats = formats;
        this.encodedKey = encodedKey;
        this.live = live;
        this.contentType = contentType;
        this.drmInfo = drmInfo;
        this.request = request;
        this.speed = speed;
        this.enabled = enabled;
        this.mimeType = mimeType;
        this.label = label;
        this.hidden = hidden;
        this.initParams = playbackInfo;
        this.isDownloaded = hidden;
        this.source = request;
        this.tracks = formats;
        this.preferredCaption = description;
        this.forcedStartMs = durationMs;
        this.alreadyPrepared = live;
        this.metadata = title;
        this.captionsData = encodedKey;
        this.playWhenReady = playbackInfo != null && playbackInfo.autoplay;
    }
}
