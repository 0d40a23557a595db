package media;

/**
 * Player error codes that get one automatic re-prepare before they reach the listeners: server
 * (5xx) and I/O failures of media or manifest, and decoder, renderer and crypto failures.
 */
public final class RetryCodes {
    /**
     * These are codes the players' toPlaybackError produces, e.g. 5113 for a 5xx segment fetch,
     * 5133 for a 5xx manifest fetch, 6120 for a renderer error.
     */
    public static final Integer[] CODES = {5113, 5114, 5133, 6101, 6120, 6122, 6190, 6191, 6192, 6193, 6194, 6196};

    private RetryCodes() {
    }
}
