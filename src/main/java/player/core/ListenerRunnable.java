package player.core;

/**
 * Posts a retry status to the fetcher's listener on the callback thread; success carries the
 * Cronet flag in effect when it was created.
 */
public final class ListenerRunnable implements Runnable {
    public final MetaFetcher fetcher;
    public final int statusCode;
    public final String responseBody;
    public final boolean success;

    public ListenerRunnable(MetaFetcher fetcher, int statusCode, String responseBody, boolean success) {
        this.fetcher = fetcher;
        this.statusCode = statusCode;
        this.responseBody = responseBody;
        this.success = success;
    }

    @Override
    public final void run() {
        // Locking the fetcher keeps this read ordered with start replacing the listener.
        synchronized (this.fetcher) {
            FetchListener listener = this.fetcher.listener;
            if (listener != null) {
                listener.onStatus(this.statusCode, this.responseBody, this.success);
            }
        }
    }
}
