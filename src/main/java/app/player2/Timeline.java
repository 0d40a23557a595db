package app.player2;

/**
 * The SDK's timeline: a wrapper over the media3 timeline of the current player.
 */
public class Timeline {
    /**
     * EMPTY wraps media3's empty timeline, so isEmpty() on it always returns true.
     */
    public static final Timeline EMPTY = new Timeline(androidx.media3.common.Timeline.EMPTY);

    public final androidx.media3.common.Timeline timeline;

    public Timeline(androidx.media3.common.Timeline timeline) {
        this.timeline = timeline;
    }

    public final boolean isEmpty() {
        return timeline.isEmpty();
    }
}
