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
        void c(int statusCode, Object tag, Throwable error);

        /** The fetch succeeded: tag, body. */
        void d(Object tag, String body);
    }

    public final Handler workHandler;
    /** Handler the outcome is posted to (set by the caller). */
    public Handler c;
    /** Tag handed back with the outcome. */
    public Object d;
    /** URL to GET. */
    public String e;
    /** Told the outcome; null once cancelled. */
    public Callback f;

    public MetaFetcher() {
        HandlerThread thread = new HandlerThread("CastMetaFetcher");
        thread.start();
        this.workHandler = new Handler(thread.getLooper());
    }

    @Override
    public void run() {
        int status = -1;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(this.e).openConnection();
            try {
                status = connection.getResponseCode();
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
                String body = out.toString("UTF-8");
                synchronized (this) {
                    final Callback target = this.f;
                    if (target != null && this.c != null) {
                        final Object fetchTag = this.d;
                        this.c.post(() -> target.d(fetchTag, body));
                    }
                }
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            deliverError(status, e);
        } finally {
            this.workHandler.getLooper().quitSafely();
        }
    }

    private synchronized void deliverError(int status, Throwable error) {
        final Callback target = this.f;
        if (target != null && this.c != null) {
            final Object fetchTag = this.d;
            this.c.post(() -> target.c(status, fetchTag, error));
        }
    }

    /** cancel under the name CastPlayer calls. */
    public void g() {
        cancel();
    }

    public synchronized void cancel() {
        this.f = null;
        this.workHandler.getLooper().quitSafely();
    }
}
