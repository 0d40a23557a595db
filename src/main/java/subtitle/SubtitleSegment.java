package subtitle;

/**
 * One cue of a subtitle file: start and end in milliseconds and its text. Search results are
 * copies, so shifting one (clip ranges) leaves the cached cue as it was.
 */
public final class SubtitleSegment {
    public long start;
    public long end;
    /** Where a tap on the cue seeks to: its start. */
    public long position;
    public final String text;

    public SubtitleSegment(long start, long end, String text) {
        this.start = start;
        this.end = end;
        // The copy constructor resets position to the source's start, not to its position.
        this.position = start;
        this.text = text;
    }

    public SubtitleSegment(SubtitleSegment other) {
        this(other.start, other.end, other.text);
    }

    public String getText() {
        return this.text;
    }

    public String label() {
        return this.text;
    }
}
