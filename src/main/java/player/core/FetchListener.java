package player.core;

/**
 * Callbacks are delivered on the thread whose looper was current when MetaFetcher.start ran.
 */
public interface FetchListener {
    void onError(int code, String message, Throwable throwable, String url);

    /**
     * Called once for each retry with the request URL and the Cronet flag in effect when the
     * status was posted.
     */
    void onStatus(int code, String url, boolean cronetEnabled);

    void onTiming(String message, long elapsedMs, String url);
}
