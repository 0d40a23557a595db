/*
 * Immutable bundle of one playback request's values, filled once by the constructor. Each argument
 * is stored under two field names, and playWhenReady is derived from the PlaybackInfo's autoplay
 * flag.
 */
package app.player;

import app.dispatch.PlaybackMode;
import app.model.TrackInfo;
import androidx.media3.exoplayer.offline.Download;
import app.player2.PlaybackInfo;

public final class ParsedRequest {
    /**
     * Argument mapping for this first group: title holds metaJson, durationMs the start position,
     * description the preferred caption, contentType the offline JSON, mimeType the playback id,
     * label the integrity cloud id and encodedKey the base64 annotations.
     */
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
     * The boolean arguments are not in field order: loop sets enabled, useCronet sets live and
     * isOpenUrl sets hidden.
     */
    public ParsedRequest(PlaybackInfo playbackInfo, String metaJson, int startPositionMs, String preferredCaption, TrackInfo[] tracks, String base64Annotations, String offlineJson, Download offlineEntry, PlaybackMode loadOptions, float speed, boolean loop, boolean useCronet, String playbackId, String integrityCloudId, boolean isOpenUrl) {
        this.config = playbackInfo;
        this.title = metaJson;
        this.durationMs = startPositionMs;
        this.description = preferredCaption;
        // formats and tracks refer to the same array object, so a change made through either field
        // shows through the other.
        this.formats = tracks;
        this.encodedKey = base64Annotations;
        this.live = useCronet;
        this.contentType = offlineJson;
        this.drmInfo = offlineEntry;
        this.request = loadOptions;
        this.speed = speed;
        this.enabled = loop;
        this.mimeType = playbackId;
        this.label = integrityCloudId;
        this.hidden = isOpenUrl;
        // The second group repeats the same references and values, so both groups always agree.
        this.initParams = playbackInfo;
        this.isDownloaded = isOpenUrl;
        this.source = loadOptions;
        this.tracks = tracks;
        this.preferredCaption = preferredCaption;
        this.forcedStartMs = startPositionMs;
        this.alreadyPrepared = useCronet;
        this.metadata = metaJson;
        this.captionsData = base64Annotations;
        // playWhenReady is false when no PlaybackInfo is given; every other field stores its
        // argument as passed, null included.
        this.playWhenReady = playbackInfo != null && playbackInfo.autoplay;
    }
}
