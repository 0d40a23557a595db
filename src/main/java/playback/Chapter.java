package playback;

/**
 * One chapter of the meta "chapters" list; both values stay as the text the config gave.
 */
public final class Chapter {
    public final String title;
    /**
     * startTime is not parsed here; a malformed value only shows where it is read.
     */
    public final String startTime;

    public Chapter(String title, String startTime) {
        this.title = title;
        this.startTime = startTime;
    }
}
