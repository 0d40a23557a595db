package media;

/** A row of the media_item_detail table: media id, analytics session id, meta JSON, b64 annotations. */
public final class MediaItemDetail {
    public final Object mediaId;
    public final Object csSessionId;
    public final Object metaData;
    public final Object annotations;
    /**
     * kind is kept next to the four row values; no code in this class reads it.
     */
    public final int kind;

    public MediaItemDetail(Object mediaId, Object csSessionId, Object metaData, Object annotations, int kind) {
        this.mediaId = mediaId;
        this.csSessionId = csSessionId;
        this.metaData = metaData;
        this.annotations = annotations;
        this.kind = kind;
    }
}
