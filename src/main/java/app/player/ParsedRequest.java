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
     * The boolean arguments are not in field order: z sets enabled, z2 sets live and z3 sets
     * hidden.
     */
    public ParsedRequest(PlaybackInfo playbackInfo, String str, int i, String str2, TrackInfo[] trackInfoArr, String str3, String str4, Download downloadTask, PlaybackMode playbackMode, float f, boolean z, boolean z2, String str5, String str6, boolean z3) {
        this.config = playbackInfo;
        this.title = str;
        this.durationMs = i;
        this.description = str2;
        this.formats = trackInfoArr;
        this.encodedKey = str3;
        this.live = z2;
        this.contentType = str4;
        this.drmInfo = downloadTask;
        this.request = playbackMode;
        this.speed = f;
        this.enabled = z;
        this.mimeType = str5;
        this.label = str6;
        this.hidden = z3;
        this.initParams = playbackInfo;
        this.isDownloaded = z3;
        this.source = playbackMode;
        this.tracks = trackInfoArr;
        this.preferredCaption = str2;
        this.forcedStartMs = i;
        this.alreadyPrepared = z2;
        this.metadata = str;
        this.captionsData = str3;
        this.playWhenReady = playbackInfo != null && playbackInfo.autoplay;
    }
}
