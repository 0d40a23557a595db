/*
 * Sends one feedback report over HTTP as a Handler.Callback. It handles only kind 5 and returns
 * false for other kinds, so the Handler falls back to its own handling. Whether the request works
 * or fails, it then quits the current looper unless that looper is the main one.
 */
package handlers;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Handler callback on a network thread. Kind 5: posts the feedback report (payload, a JSON string)
 * to the feedback endpoint, then ends the thread's looper.
 */
public final class MessageCallback implements Handler.Callback {
    /**
     * Must be a String when kind is 5; it is cast and sent as UTF-8.
     */
    public final Object payload;
    public final int kind;

    public MessageCallback(Object payload, int kind) {
        this.payload = payload;
        this.kind = kind;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (kind != 5) {
            return false;
        }
        try {
            // The base address comes from a system property, with a built-in fallback when the
            // property is unset.
            URL url = new URL(System.getProperty("welnevio.platform", "https://metrics.example") + "/api/v2/feedback");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("vdo-sdk", "Aegis/1.28.10");
            // The try-with-resources block closes the body stream before the response code is
            // read.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(((String) payload).getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            // A non-200 response is only logged; the report is not retried.
            if (code != HttpURLConnection.HTTP_OK) {
                Log.e("DefaultRH", "feedback not sent: " + code);
            }
            connection.disconnect();
        } catch (IOException e) {
            Log.e("DefaultRH", Log.getStackTraceString(e));
        } finally {
            Looper looper = Looper.myLooper();
            // This check keeps the main looper running if the callback is ever attached to it.
            if (looper != null && looper != Looper.getMainLooper()) {
                looper.quitSafely();
            }
        }
        // Returns true even after a failure, so a kind-5 message counts as handled either way.
        return true;
    }
}
