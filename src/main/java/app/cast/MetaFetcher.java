package app.cast;

import android.os.Handler;
import android.os.HandlerThread;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches one meta JSON with a GET on its own worker thread and posts the outcome to
 * resultHandler: the body on success, else the HTTP status (-1 without one) and the cause.
 * cancel() drops the callback, so a superseded fetch reports nothing.
 */
public final class MetaFetcher implements Runnable {
    /** Told the outcome of a fetch, with the tag given at the start. */
    public interface Callback {
        /** The fetch failed: HTTP status (-1 without one), tag, cause. */
        void onFetchFailed(int statusCode, Object tag, Throwable error);

        /** The fetch succeeded: tag, body. */
        void onFetched(Object tag, String body);
    }

    public final Handler workHandler;
    /** Handler the outcome is posted to (set by the caller). */
    public Handler resultHandler;
    /** Tag handed back with the outcome. */
    public Object tag;
    /** URL to GET. */
    public String url;
    /** Told the outcome; null once cancelled. */
    public Callback callback;

    public MetaFetcher() {
        // Each fetcher starts its own thread. run() and cancel() both quit its looper, so one
        // instance serves one fetch only.
        HandlerThread thread = new HandlerThread("CastMetaFetcher");
        thread.start();
        this.workHandler = new Handler(thread.getLooper());
    }

    @Override
    public void run() {
        // Stays -1 when the connection fails before a status line arrives.
        int status = -1;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(this.url).openConnection();
            try {
                status = connection.getResponseCode();
                // Only 2xx counts as success. The error body is not read, and the caller gets just
                // the status.
                if (status < 200 || status >= 300) {
                    deliverError(status, new IOException("HTTP " + status));
                    return;
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                }
                // Decodes as UTF-8 whatever charset the response declares.
                String body = out.toString("UTF-8");
                // Locked with cancel(): a fetch cancelled before this point posts nothing. A
                // callback posted just before cancel() still runs.
                synchronized (this) {
                    final Callback target = this.callback;
                    if (target != null && this.resultHandler != null) {
                        final Object fetchTag = this.tag;
                        this.resultHandler.post(() -> target.onFetched(fetchTag, body));
                    }
                }
            } finally {
                // Frees the connection even when the read throws.
                connection.disconnect();
            }
        } catch (Exception e) {
            // URL, connection and read errors keep the status read so far, or -1.
            deliverError(status, e);
        } finally {
            // quitSafely lets posted work finish, then ends the thread, on success and on failure.
            this.workHandler.getLooper().quitSafely();
        }
    }

    private synchronized void deliverError(int status, Throwable error) {
        final Callback target = this.callback;
        if (target != null && this.resultHandler != null) {
            final Object fetchTag = this.tag;
            this.resultHandler.post(() -> target.onFetchFailed(status, fetchTag, error));
        }
    }

    public synchronized void cancel() {
        this.callback = null;
        // Also ends the worker thread when run() has not started, so a cancelled fetcher cannot be
        // reused.
        this.workHandler.getLooper().quitSafely();
    }
}
