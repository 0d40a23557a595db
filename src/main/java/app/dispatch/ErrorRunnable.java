/*
 * Hands one failed fetch (status code, body, exception) to the listener of the fetcher that
 * produced it, on whichever thread posts this runnable.
 */
package app.dispatch;

import player.core.DirectFetcher;
import player.core.FetchListener;
import player.core.MetaFetcher;

/**
 * Delivers a failed fetch to its listener on the callback thread. Kind 4: a DirectFetcher, kind 5
 * (any other): a MetaFetcher.
 */
public final class ErrorRunnable implements Runnable {
    public final Object fetcher;
    public final int code;
    public final String body;
    public final Exception exception;
    public final int kind;

    public ErrorRunnable(Object fetcher, int code, String body, Exception exception, int kind) {
        this.fetcher = fetcher;
        this.code = code;
        this.body = body;
        this.exception = exception;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Only kind 4 is treated as a DirectFetcher. Every other kind is cast to MetaFetcher, so a
        // wrong kind fails with ClassCastException.
        switch (kind) {
            case 4: {
                DirectFetcher directFetcher = (DirectFetcher) fetcher;
                // The listener is checked and called under the fetcher's own lock, so code that
                // changes the listener while holding that lock cannot act between the null check
                // and the call.
                synchronized (directFetcher) {
                    if (directFetcher.listener != null) {
                        directFetcher.listener.onError(code, body, exception);
                    }
                }
                return;
            }
            default: {
                MetaFetcher metaFetcher = (MetaFetcher) fetcher;
                synchronized (metaFetcher) {
                    FetchListener listener = metaFetcher.listener;
                    if (listener != null) {
                        // Unlike the DirectFetcher listener, the MetaFetcher listener also
                        // receives the URL that was fetched.
                        listener.onError(code, body, exception, metaFetcher.url);
                    }
                }
            }
        }
    }
}
