package app.captions.error;

/**
 * Receives the error of a caption download or search.
 */
public interface CaptionErrorListener {
    /**
     * The captionError says which step failed; its ordinal picks the caller's message.
     */
    void onError(CaptionError captionError);

    /** The matching cues (subtitle.SubtitleSegment) of a caption search. */
    void onResult(java.util.List list);
}
