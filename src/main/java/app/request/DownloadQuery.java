package app.request;

/**
 * Which saved media a MediaManager query returns: the media ids and statuses to match; empty
 * matches all.
 */
public final class DownloadQuery {
    public final int variant;
    public String[] mediaIds = new String[0];
    public int[] statuses = new int[0];

    public DownloadQuery(int variant) {
        this.variant = variant;
    }

    /** Throws IllegalArgumentException for no ids or an empty id. */
    public final DownloadQuery setMediaId(String... mediaIds) {
        // Null, no ids, or any null or empty id throws before anything is stored.
        if (mediaIds == null || mediaIds.length == 0) {
            throw new IllegalArgumentException("no media id");
        }
        for (String mediaId : mediaIds) {
            if (mediaId == null || mediaId.isEmpty()) {
                throw new IllegalArgumentException("empty media id");
            }
        }
        // The array is kept as given, not copied.
        this.mediaIds = mediaIds;
        return this;
    }

    public final DownloadQuery setStatus(int... statuses) {
        // Null becomes an empty array, which matches every status.
        this.statuses = statuses == null ? new int[0] : statuses;
        return this;
    }
}
