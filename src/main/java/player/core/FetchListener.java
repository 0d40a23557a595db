package player.core;

/**
 * Callbacks are delivered on the thread whose looper was current when MetaFetcher.start ran.
 */
public interface FetchListener {
    void onError(int code, String message, Throwable throwable, String url);

    /**
     * Called once for each retry; the message argument carries the request URL, not a response
     * body.
     */
    void onStatus(int code, String message, boolean success);

    void onTiming(String message, long elapsedMs, String url);
}
