/*
 * Delivers a successful fetch result on the callback thread, choosing the listener by kind. Kind 0
 * treats target as a DirectFetcher and passes the body to onResponse; any other kind treats it as
 * a MetaFetcher and passes body, elapsed time and URL to onTiming.
 */
package player.core;

import app.text.StatusListener;

public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final String body;
    public final long elapsedMs;

    public DispatchRunnable(Object target, int statusCode, String body, long elapsedMs, int kind) {
        this.kind = kind;
        this.target = target;
        this.body = body;
        this.elapsedMs = elapsedMs;
    }

    private final void dispatchTiming() {
        MetaFetcher metaFetcher = (MetaFetcher) this.target;
        String body = this.body;
        long elapsedMs = this.elapsedMs;
        // Locks the fetcher so this listener read cannot interleave with the synchronized
        // MetaFetcher.start that replaces the listener; a null listener drops the result.
        synchronized (metaFetcher) {
            FetchListener fetchListener = metaFetcher.listener;
            if (fetchListener != null) {
                fetchListener.onTiming(body, elapsedMs, metaFetcher.url);
            }
        }
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                DirectFetcher directFetcher = (DirectFetcher) this.target;
                String body = this.body;
                synchronized (directFetcher) {
                    StatusListener statusListener = directFetcher.listener;
                    if (statusListener != null) {
                        statusListener.onResponse(body);
                    }
                }
                break;
            default:
                dispatchTiming();
                break;
        }
    }
}
