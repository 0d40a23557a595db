package app.drmsession;

import app.player2.PlaybackInfo;

/** What a MediaItem's extras tell of its source: offline or streamed, its meta JSON, media id and init params. */
public final class DrmRequestInfo {
    public final boolean isOffline;
    public final String metaData;
    public final String mediaId;
    public final PlaybackInfo playbackInfo;

    public DrmRequestInfo(boolean isOffline, String metaData, String mediaId, PlaybackInfo playbackInfo) {
        this.isOffline = isOffline;
        this.metaData = metaData;
        this.mediaId = mediaId;
        this.playbackInfo = playbackInfo;
    }
}
