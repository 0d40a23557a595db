package app.captions.error;

/**
 * Why a caption operation failed. Callers pick their messages by ordinal, so the order is fixed.
 */
public enum CaptionError {
    /**
     * Callers pick messages by ordinal, so a new constant goes at the end, or every later message
     * shifts.
     */
    NETWORK_ERROR,
    UNABLE_TO_PARSE_CAPTION_FILE,
    CAPTION_NOT_SELECTED,
    INVALID_FILE_URL
}
