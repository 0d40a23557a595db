/*
 * Performs a GET on a worker thread and reports through a handler bound to the thread that called
 * start. start records URL, language, payload and listener and posts a task to the worker. Each
 * fetch attempt then either posts the body with summed timing, posts a retry status and calls
 * itself again, or posts one final error. Failures that are not 4xx or 5xx change the transport:
 * the first turns Cronet off, and a later one rewrites the URL. cronetEnabled and urlRewritten are
 * never reset here, so they also carry into later start calls.
 */
package player.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import app.cast.CastMediaLoader;
import app.dispatch.ErrorRunnable;
import app.dispatch2.TaskDispatcher;
import app.text.PlayerUtils;

import drm.DrmUtils;

import app.net.CronetHolder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public final class MetaFetcher {
    public FetchListener listener = null;
    public final Context context;
    public Handler callbackHandler;
    public final HandlerThread workerThread;
    /** workerThread under the name PlaybackSession quits */
    public final HandlerThread thread;
    public final Handler workerHandler;
    public String acceptLanguage;
    public int retryCount = 0;
    public long totalElapsed = 0;
    public Object payload;
    public String url;
    public boolean urlRewritten = false;
    public boolean cronetEnabled = true;

    public MetaFetcher(Context context) {
        this.context = context;
        this.workerThread = new HandlerThread("MF");
        this.workerThread.start();
        this.thread = this.workerThread;
        this.workerHandler = new Handler(this.workerThread.getLooper());
    }

    public static String readStream(InputStream input) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(input));
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            sb.append(line);
        }
        reader.close();
        return sb.toString();
    }

    public final void fetch() {
        int responseCode = -1;
        try {
            long startMs = System.currentTimeMillis();
            // The 12000 ms figure is both the connect timeout and the window that an HTTP failure
            // waits out before the next attempt.
            int timeoutMs = Math.round(12000.0f);

            if (this.urlRewritten) {
                // Rewrites the stored URL itself, so once the flag is set every later attempt uses
                // the new host. Running the replace again changes nothing, because the new prefix
                // does not contain the old one.
                this.url = this.url
                    .replace("https://dev.ralronia.com/api/meta/", "https://meta.ralronia.com/api/meta/");
            }

            URL url = new URL(this.url);
            Context context = this.context;
            boolean cronet = this.cronetEnabled;
            char[] hexDigits = PlayerUtils.HEX_DIGITS;
            CastMediaLoader mediaLoader = CastMediaLoader.getInstance(context);
            ((SharedPreferences) mediaLoader.handle).edit().putBoolean("cronetSupport", cronet).apply();

            HttpURLConnection conn;
            if (this.cronetEnabled) {
                // Creates the shared CronetHolder lazily under a class-wide lock, so two fetchers
                // passing through here cannot both build one.
                synchronized (CronetHolder.class) {
                    if (CronetHolder.instance == null) {
                        CronetHolder.instance = new CronetHolder(this.context);
                    }
                }
                conn = (HttpURLConnection) CronetHolder.instance.engine.openConnection(url);
            } else {
                conn = (HttpURLConnection) url.openConnection();
            }

            conn.setRequestProperty("vdo-sdk", "Aegis/1.28.10");
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Accept-Language", this.acceptLanguage);
            conn.setConnectTimeout(timeoutMs);

            responseCode = conn.getResponseCode();

            if (responseCode == 200) {
                String responseBody = readStream(conn.getInputStream());
                try {
                    JSONObject json = new JSONObject(responseBody);
                    json.toString(2);
                } catch (JSONException | NullPointerException e) {
                    hexDigits = PlayerUtils.HEX_DIGITS;
                }

                long elapsed = System.currentTimeMillis() - startMs;
                this.totalElapsed = this.totalElapsed + elapsed;
                // Kind 1 routes this result to onTiming; the time passed is the sum of request
                // times over all attempts, with sleeps excluded.
                this.callbackHandler.post(new DispatchRunnable(this, responseCode, responseBody, totalElapsed, 1));
                retryCount = 0;
                totalElapsed = 0;
            } else {
                // Client errors 400..404 are not retried
                if (responseCode >= 400 && responseCode <= 404) {
                    retryCount = 5;
                }

                long elapsed = System.currentTimeMillis() - startMs;
                this.totalElapsed = this.totalElapsed + elapsed;
                long remaining = Math.max(0L, (long)timeoutMs - elapsed);

                // With 5xx responses, attempts run at retryCount 0 to 4, each posting a status,
                // and the sixth attempt reports failure unless summed request time reaches 60000
                // ms sooner. A 400 to 404 fails on its first occurrence.
                if (retryCount >= 5 || totalElapsed >= 60000L) {
                    String errorBody = readStream(conn.getErrorStream());
                    reportFailure(responseCode, errorBody, null);
                    retryCount = 0;
                    totalElapsed = 0;
                    return;
                }

                // Outside 4xx/5xx: drop Cronet, and on a repeated failure switch to the meta host
                if (responseCode < 400 || responseCode >= 600) {
                    // Example: the first such code over Cronet turns Cronet off for the next
                    // attempt; a second one, now without Cronet, sets urlRewritten, so the third
                    // attempt uses the rewritten URL.
                    if (!this.cronetEnabled) {
                        this.urlRewritten = true;
                    }
                    this.cronetEnabled = false;
                }

                // This status carries the Cronet flag already updated for the next attempt,
                // whereas the exception path posts before changing the flag.
                this.callbackHandler.post(
                    new ListenerRunnable(this, responseCode, this.url, this.cronetEnabled)
                );
                retryCount = retryCount + 1;
                Thread.sleep(remaining);
                fetch();
            }
        } catch (Exception ex) {
            // Exceptions share the limit of 5 and change the transport the same way as codes
            // outside 4xx and 5xx. They retry at once, with no sleep, and add nothing to
            // totalElapsed.
            if (retryCount < 5) {
                this.callbackHandler.post(
                    new ListenerRunnable(this, responseCode, this.url, this.cronetEnabled)
                );
                retryCount = retryCount + 1;

                if (!this.cronetEnabled) {
                    this.urlRewritten = true;
                }
                this.cronetEnabled = false;

                fetch();
                Objects.toString(ex);
                Log.getStackTraceString(ex);
            } else {
                Objects.toString(ex);
                Log.getStackTraceString(ex);
                this.reportFailure(responseCode, null, ex);
                retryCount = 0;
                totalElapsed = 0;
            }
        }
    }

    public final synchronized void start(String url, String acceptLanguage, Object data, FetchListener listener) {
        // Binds callbacks to the calling thread's looper, so start must run on a thread that has
        // one; all listener calls then arrive on that thread.
        this.callbackHandler = new Handler(Looper.myLooper());
        this.url = url;
        if (acceptLanguage == null) {
            acceptLanguage = DrmUtils.getLanguage(this.context);
        }
        this.acceptLanguage = acceptLanguage;
        this.payload = data;
        this.listener = listener;
        this.workerHandler.post(new TaskDispatcher(this, 11));
    }

    public final void reportFailure(int code, String message, Exception exception) {
        // For an HTTP failure the message is the error stream text; when an exception ended the
        // retries the message is null and the exception is passed instead.
        this.callbackHandler.post(new ErrorRunnable(this, code, message, exception, 5));
    }
}
