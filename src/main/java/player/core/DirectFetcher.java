/*
 * Performs an HTTP request and reports the outcome through callbackHandler, retrying a failure by
 * calling fetch again. A 200 posts the body and the summed request time in a DispatchRunnable; any
 * other outcome posts a status for each retry and, once retries or the time budget run out, one
 * failure. url, method and callbackHandler must be set before fetch runs. retryCount and
 * totalElapsed carry over between attempts and reset only when a final result is posted.
 */
package player.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import app.dispatch.ErrorRunnable;
import app.text.PlayerUtils;
import app.text.StatusListener;

import androidx.media3.datasource.DataSpec;

import callback.CallbackRunnable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public final class DirectFetcher {
    public StatusListener listener = null;
    public Handler callbackHandler;
    public String url;
    public Object payload;
    public int method;
    public final Handler workerHandler;

    public int retryCount = 0;
    public long totalElapsed = 0;

    public DirectFetcher() {
        HandlerThread workerThread = new HandlerThread("DF");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
    }

    /**
     * Joins lines with their terminators dropped, so a body of a, newline, b comes back as ab,
     * then closes the reader.
     */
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
            int timeoutMs = Math.round(30000.0f);
            URL url = new URL(this.url);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("vdo-sdk", "Aegis/1.28.10");
            // Maps the int through the media3 DataSpec HTTP method constants to a method name, so
            // method must hold one of those constants.
            conn.setRequestMethod(DataSpec.getStringForHttpMethod(this.method));
            conn.setConnectTimeout(timeoutMs);

            responseCode = conn.getResponseCode();
            char[] hexDigits = PlayerUtils.HEX_DIGITS;

            if (responseCode == 200) {
                String responseBody = readStream(conn.getInputStream());
                try {
                    JSONObject json = new JSONObject(responseBody);
                    json.toString(2);
                } catch (JSONException | NullPointerException e) {
                    hexDigits = PlayerUtils.HEX_DIGITS;
                }

                long elapsed = System.currentTimeMillis() - startMs;
                // The time posted to onResponse's dispatcher is the sum of every attempt's request
                // time. Sleeps are left out because each attempt sets startMs again after the
                // previous sleep.
                this.totalElapsed = this.totalElapsed + elapsed;
                this.callbackHandler.post(new DispatchRunnable(this, responseCode, responseBody, totalElapsed, 0));
                retryCount = 0;
                totalElapsed = 0;
            } else {
                // Client errors 400..404 are not retried
                if (responseCode >= 400 && responseCode <= 404) {
                    retryCount = 2;
                }

                long elapsed = System.currentTimeMillis() - startMs;
                this.totalElapsed = this.totalElapsed + elapsed;
                long remaining = Math.max(0L, (long)timeoutMs - elapsed);

                // With repeated 500s, attempts run at retryCount 0 and 1 and post a status each
                // time, and the third attempt sees 2 and reports failure. That makes at most three
                // requests unless summed request time reaches 60000 ms first.
                if (retryCount >= 2 || totalElapsed >= 60000L) {
                    String errorBody = readStream(conn.getErrorStream());
                    reportFailure(responseCode, errorBody, null);
                    retryCount = 0;
                    totalElapsed = 0;
                } else {
                    callbackHandler.post(new CallbackRunnable(this, responseCode, this.url, 6));
                    retryCount = retryCount + 1;
                    // Waits out the rest of the 30000 ms window from this attempt's start, for
                    // example 29000 ms after a failure that took 1000 ms.
                    Thread.sleep(remaining);
                    fetch();
                }
            }
        } catch (Exception ex) {
            // Exceptions such as a connect timeout share the retry counter with HTTP failures, but
            // they retry at once, without sleeping and without adding to totalElapsed.
            if (retryCount < 2) {
                callbackHandler.post(new CallbackRunnable(this, responseCode, url, 6));
                retryCount = retryCount + 1;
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

    public final void reportFailure(int responseCode, String body, Exception ex) {
        this.callbackHandler.post(new ErrorRunnable(this, responseCode, body, ex, 4));
    }
}
