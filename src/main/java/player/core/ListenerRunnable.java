package player.core;

/**
 * Posts a retry status to the fetcher's listener on the callback thread; cronetEnabled is the
 * Cronet flag in effect when it was created.
 */
public final class ListenerRunnable implements Runnable {
    public final MetaFetcher fetcher;
    public final int statusCode;
    public final String url;
    public final boolean cronetEnabled;

    public ListenerRunnable(MetaFetcher fetcher, int statusCode, String url, boolean cronetEnabled) {
        this.fetcher = fetcher;
        this.statusCode = statusCode;
        this.url = url;
        this.cronetEnabled = cronetEnabled;
    }

    @Override
    public final void run() {
        // Locking the fetcher keeps this read ordered with start replacing the listener.
        synchronized (this.fetcher) {
            FetchListener listener = this.fetcher.listener;
            if (listener != null) {
                listener.onStatus(this.statusCode, this.url, this.cronetEnabled);
            }
        }
    }
}
