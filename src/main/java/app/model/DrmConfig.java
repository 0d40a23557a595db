package app.model;

/**
 * Information on one media item: type (1 streaming, 2 offline, 3 downloaded entry), its media id,
 * title, description and duration in ms.
 */
public final class DrmConfig {
    public final int type;
    public final String mediaId;
    public final String title;
    public final String description;
    public final long duration;

    public DrmConfig(int type, String mediaId, String title, String description, long duration) {
        this.type = type;
        this.mediaId = mediaId;
        this.title = title;
        this.description = description;
        this.duration = duration;
    }
}
