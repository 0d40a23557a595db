/*
 * Reads every usage_log row into UsageEntry objects and folds them into one JSON map. Each key is
 * "class.method" and each value is that row's count. The map is wrapped with device and package
 * fields and posted through postUsageLog. doWork tracks the highest rowid it read, so that after a
 * true return the delete covers exactly the rows that were sent. postUsageLog is static and uses
 * no worker state: it returns true only for HTTP 200, and I/O failures reach doWork as
 * IOException. Each return in doWork is Result.success(), so a failed post leaves its rows in the
 * table instead of asking WorkManager to retry.
 */
package com.ralronia.aegis.workers;

import app.download.DownloadDatabase;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker.Result;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import app.text.PlayerUtils;

import model.UsageEntry;

import app.download.session.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WorkManager worker that sends the per-method call counts from usage_log to the telemetry
 * endpoint and deletes the rows it sent only after the server answers 200.
 */
public class ApiUsageDataSyncer extends Worker {

    public ApiUsageDataSyncer(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public final Result doWork() {
        Context appContext = getApplicationContext();
        DownloadDatabase downloadDatabase = DownloadDatabase.getInstance(appContext);
        SQLiteDatabase database = downloadDatabase.helper.getReadableDatabase();
        // A null selection reads the whole table. rowid is named in the projection because SQLite
        // returns its implicit rowid only when asked for it.
        Cursor cursor = database.query("usage_log", new String[]{"method_name", "class_name", "count", "rowid"}, null, null, null, null, null);
        List<UsageEntry> entries = new ArrayList<>();
        // Stays 0 when the table is empty. No early return happens here, though; the empty case is
        // caught after the map is built.
        long lastRowId = 0;
        try {
            while (cursor.moveToNext()) {
                // The query has no ORDER BY, so the maximum is kept instead of the last value
                // seen: rows with rowid 3, 7, 5 give lastRowId 7.
                lastRowId = Math.max(lastRowId, cursor.getLong(cursor.getColumnIndexOrThrow("rowid")));
                int count = cursor.getInt(cursor.getColumnIndexOrThrow("count"));
                String methodName = cursor.getString(cursor.getColumnIndexOrThrow("method_name"));
                String className = cursor.getString(cursor.getColumnIndexOrThrow("class_name"));
                UsageEntry entry = new UsageEntry();
                entry.className = className;
                entry.methodName = methodName;
                entry.count = count;
                entries.add(entry);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        JSONObject dataToPost = new JSONObject();
        JSONObject fns = new JSONObject();
        for (UsageEntry entry: entries) {
            try {
                // Two rows with the same class and method share one key, so put keeps only the
                // later count: (A, run, 2) then (A, run, 5) sends "A.run": 5. A null name is
                // formatted as the text "null".
                fns.put(String.format("%s.%s", entry.className, entry.methodName), entry.count);
            } catch (JSONException e) {
                Log.getStackTraceString(e);
            }
        }
        // Returning here skips the device lookups and the network call, and deletes nothing.
        if (entries.size() == 0) {
            return Result.success();
        }
        String deviceId = Settings.Secure.getString(appContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        String packageName = appContext.getPackageName();
        try {
            dataToPost.put("device_id", deviceId);
            dataToPost.put("package_name", packageName);
            dataToPost.put("sdk_version", "1.28.10");
            dataToPost.put("os", "android");
            // Only the television UI mode yields "television"; every other mode type, such as car
            // or watch, is reported as "mobile".
            UiModeManager uiModeManager = (UiModeManager) appContext.getSystemService(Context.UI_MODE_SERVICE);
            String deviceType = uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION
                    ? "television" : "mobile";
            dataToPost.put("device_type", deviceType);
            dataToPost.put("api_level", Build.VERSION.SDK_INT);
            dataToPost.put("fns", fns);
        } catch (JSONException e) {
            // A JSONException stops the remaining puts, but the post below still runs with
            // whatever fields were already added.
            Log.d(TAG, Log.getStackTraceString(e));
        }
        // Rows are deleted only on success, and only those read above; rows inserted between the
        // read and the delete stay for the next run.
        try {
            boolean success = postUsageLog(dataToPost);
            if (success) {
                downloadDatabase.helper.getReadableDatabase().execSQL("delete from usage_log where rowid <= ?", new Object[]{lastRowId});
            }
        } catch (IOException e) {
            Log.getStackTraceString(e);
            // A network failure keeps every row, since the delete above is never reached.
            return Result.success();
        }
        return Result.success();
    }

    /**
     * Sends the body as UTF-8 JSON in a POST and returns true only for status 200. Any other
     * status, including other 2xx codes, is logged and returns false.
     */
    static public boolean postUsageLog(JSONObject body) throws IOException {
        URL url = new URL("https://telemetry.example/api/usage/log/");
        // The property welnevio.platform points the telemetry host at another server.
        url = new URL(System.getProperty("welnevio.platform", "https://telemetry.example") + url.getPath());
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        con.setDoOutput(true);
        con.setRequestMethod("POST");
        con.setRequestProperty("Content-Type", "application/json");

        OutputStreamWriter writer = new OutputStreamWriter(con.getOutputStream(), "UTF-8");
        writer.write(body.toString());
        writer.flush();
        writer.close();

        // Requesting the output stream already opened the connection, so this call does not open a
        // second one.
        con.connect();

        int responseCode = con.getResponseCode();
        if (responseCode == HttpURLConnection.HTTP_OK) { //success
            InputStream is = con.getInputStream();
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(is));
            String inputLine;
            StringBuilder response = new StringBuilder();

            // Lines are joined without separators; the text is used only for the log line below.
            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
            in.close();

            Log.i(TAG, "response: " + response.toString());
            return true;
        } else { // error
            String errorMsg = "error response code = " + responseCode;
            Log.e(TAG, errorMsg);
            return false;
        }
    }

    private static final String TAG = "com.ralronia.aegis.workers.ApiUsageDataSyncer";
}
