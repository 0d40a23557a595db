/*
 * Runs one JSON POST on the calling thread and then reports to its listener. The listener gets the
 * "sessionId" string from a 2xx answer's JSON, or null for any other status, a missing field or a
 * caught exception. The callback comes after the try, so failures are reported too.
 */
package session;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import app.gesture.ResultCallback;

/**
 * POSTs a JSON body to a metrics URL; the listener gets the "sessionId" of the answer, or null when
 * the upload or the answer fails.
 */
public final class UploadRequest implements Runnable {
    public final URL url;
    public final String body;
    public final ResultCallback listener;

    public UploadRequest(URL url, String body, ResultCallback listener) {
        this.url = url;
        this.body = body;
        this.listener = listener;
    }

    @Override
    public final void run() {
        String sessionId = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
            // Integer division groups status codes by hundreds: 200 and 204 give 2 and 404 gives
            // 4, so only 2xx answers are read.
            if (connection.getResponseCode() / 100 == 2) {
                ByteArrayOutputStream answer = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        answer.write(buffer, 0, n);
                    }
                }
                // optString with a null fallback leaves sessionId null when the key is absent; a
                // body that is not JSON throws and is caught below.
                sessionId = new JSONObject(answer.toString("UTF-8")).optString("sessionId", null);
            }
            connection.disconnect();
        } catch (Exception e) {
            Log.e("UploadRequest", Log.getStackTraceString(e));
        }
        listener.onResult(sessionId);
    }
}
