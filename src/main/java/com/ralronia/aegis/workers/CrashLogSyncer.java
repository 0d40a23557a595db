/*
 * Reads all crash_log rows into CrashLogEntry objects and builds one JSON object per entry. Each
 * object joins the stored crash fields with values read at upload time: device identity, ABIs,
 * debug and debuggable flags, an installer-derived vendor, the current session ID and optional
 * toolkit info. The objects are sent as one array through the static postCrashLogs, which returns
 * true only for HTTP 200. The highest rowid read bounds the delete that follows a successful post.
 * Every return in doWork is Result.success(), so a failure leaves rows in place instead of
 * triggering a WorkManager retry.
 */
package com.ralronia.aegis.workers;

import app.download.DownloadDatabase;
import app.download.session.SessionId;

import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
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
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import drm.DrmUtils;

import model.CrashLogEntry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.download.session.DeviceInfo;

/**
 * Worker that uploads every crash_log row as one JSON array and deletes the rows it sent after an
 * HTTP 200 reply.
 */
public class CrashLogSyncer extends Worker {

    public CrashLogSyncer(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public final Result doWork() {
        Context appContext = getApplicationContext();
        DownloadDatabase downloadDatabase = DownloadDatabase.getInstance(appContext);
        SQLiteDatabase database = downloadDatabase.helper.getReadableDatabase();
        // A null selection reads all rows, and rowid must be named explicitly because SQLite does
        // not return it otherwise.
        Cursor cursor = database.query(
                "crash_log",
                new String[]{"stacktrace", "timestamp", "crash_data", "is_handled", "sdk_version", "rowid"},
                null, null,
                null, null, null);
        List<CrashLogEntry> entries = new ArrayList<>();
        long lastRowId = 0;
        try {
            while (cursor.moveToNext()) {
                // There is no ORDER BY, so the maximum is tracked: rowids 4, 9, 2 give 9, and the
                // later delete covers all three.
                lastRowId = Math.max(lastRowId, cursor.getLong(cursor.getColumnIndexOrThrow("rowid")));
                String stacktrace = cursor.getString(cursor.getColumnIndexOrThrow("stacktrace"));
                // The stored string is not parsed; it is sent unchanged as crash_time.
                String timestamp = cursor.getString(cursor.getColumnIndexOrThrow("timestamp"));
                String crashData = cursor.getString(cursor.getColumnIndexOrThrow("crash_data"));
                int isHandledInt = cursor.getInt(cursor.getColumnIndexOrThrow("is_handled"));
                String sdkVersion = cursor.getString(cursor.getColumnIndexOrThrow("sdk_version"));
                CrashLogEntry entry = new CrashLogEntry();
                entry.stackTrace = stacktrace;
                entry.timestamp = timestamp;
                entry.crashData = crashData;
                entry.isHandled = isHandledInt == 1; // expecting boolean value - if not 1, then false
                entry.sdkVersion = sdkVersion;
                entries.add(entry);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Read once per run and shared by every crash object in the batch.
        String deviceId = Settings.Secure.getString(appContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        String packageName = appContext.getPackageName();
        JSONArray requestArr = new JSONArray(); // array of crash objects

        // ISO timestamp in UTC when Crash is being uploaded
        TimeZone tz = TimeZone.getTimeZone("UTC");
        // Seconds precision, with a literal Z made true by forcing the formatter to UTC. One
        // uploadTime value is stamped on every entry of this run.
        DateFormat df = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        df.setTimeZone(tz);
        String uploadTime = df.format(new Date());

        // Toolkit information
        JSONObject toolkitInfo = null;
        try {
            // If this throws, toolkitInfo stays null and the "toolkit" key is left out of every
            // entry.
            toolkitInfo = DrmUtils.getToolkitInfo();
        } catch (JSONException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        // Generating Crash reports for each entry in the table
        for (CrashLogEntry entry : entries) {
            JSONObject crashObj = new JSONObject();
            try {
                // Setting device information
                // ---------------------------
                crashObj.put("device_id", deviceId);
                crashObj.put("package_name", packageName);
                crashObj.put("sdk_version", entry.sdkVersion);
                crashObj.put("dev", DeviceInfo.DEVICE);
                crashObj.put("man", DeviceInfo.MANUFACTURER);
                crashObj.put("model", DeviceInfo.MODEL);
                crashObj.put("brand", DeviceInfo.BRAND);
                crashObj.put("prod", DeviceInfo.PRODUCT);
                // Looked up inside the loop, so it is re-read per entry, although within one run
                // it gives the same answer each time.
                UiModeManager uiModeManager = (UiModeManager) appContext.getSystemService(Context.UI_MODE_SERVICE);
                String deviceType = uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION
                        ? "television" : "mobile";
                crashObj.put("type", deviceType);
                String abi = null;
                try {
                    // get target ABI - the default ABI set on this device
                    abi = Build.SUPPORTED_ABIS[0];
                } catch (Exception e) {
                    // ignore - ABI stays unset
                }
                // Caps the name at 20 characters: "arm64-v8a" has 9 and is sent as is. A missing
                // entry becomes the literal "NULLSTR".
                abi = abi != null ? abi.substring(0, Math.min(abi.length(), 20)) : "NULLSTR";
                crashObj.put("primary_abi", abi);
                abi = null;
                try {
                    // get secondary ABI option if available
                    abi = Build.SUPPORTED_ABIS[1];
                } catch (Exception e) {
                    // ignore
                }
                // A device that lists only one ABI throws ArrayIndexOutOfBoundsException at index
                // 1, which is caught above and leads to "NULLSTR" here.
                abi = abi != null ? abi.substring(0, Math.min(abi.length(), 20)) : "NULLSTR";
                crashObj.put("secondary_abi", abi);
                boolean isDebug;
                try {
                    // Reflection reads the static DEBUG field of "<package>.BuildConfig". Any
                    // failure, such as no class by that name being loadable, falls back to true.
                    isDebug = Class.forName(appContext.getPackageName() + ".BuildConfig").getField("DEBUG").getBoolean(null);
                } catch (Exception e) {
                    isDebug = true; // assume debug when BuildConfig can't be read
                }
                crashObj.put("is_debug", isDebug);
                // True when the manifest's debuggable flag is clear; no signature is inspected.
                boolean isSigned = (appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;
                crashObj.put("is_signed", isSigned);
                // Vendor derived from the installer package, "NA" if unavailable
                String vendor = "NA";
                try {
                    String currentPackage = appContext.getPackageName();
                    // Any exception from the installer lookup or the vendor mapping keeps the "NA"
                    // default.
                    String installerPackage = appContext.getPackageManager().getInstallerPackageName(currentPackage);
                    vendor = DeviceInfo.toVendorName(installerPackage);
                } catch (Exception e) { /* do nothing, use default vendor string */ }
                crashObj.put("vendor", vendor);

                // Setting crash reporting details
                // ----------------
                crashObj.put("api_level", Build.VERSION.SDK_INT); // API level on device
                crashObj.put("stack_trace", entry.stackTrace);
                crashObj.put("crash_time", entry.timestamp);
                crashObj.put("crash_data", entry.crashData);
                crashObj.put("upload_time", uploadTime);
                crashObj.put("is_handled", entry.isHandled);
                // The session ID is read at upload time, so it is the session active during this
                // run, not necessarily the one in which the crash was recorded.
                crashObj.put("sdkSessionId", SessionId.getInstance().sessionId); // ingest with current session ID
                // toolkit info is optional
                if (null != toolkitInfo) {
                    crashObj.put("toolkit", toolkitInfo);
                }
                requestArr.put(crashObj);
            } catch (JSONException e) {
                Log.e(TAG, e.getLocalizedMessage());
            }
        }
        // Covers both an empty table and a batch where every entry failed to build; nothing is
        // posted or deleted.
        if (requestArr.length() == 0) {
            return Result.success();
        }
        try {
            boolean success = postCrashLogs(requestArr);
            if (success) {
                // clear the rows read and sent; a crash logged meanwhile stays for the next run
                downloadDatabase.helper.getReadableDatabase().execSQL("delete from crash_log where rowid <= ?", new Object[]{lastRowId});
            }
        } catch (IOException e) {
            Log.e(TAG, Log.getStackTraceString(e));
            // Network errors keep all rows for a later run, because the delete is only reached
            // after a true return.
            return Result.success();
        }
        return Result.success();
    }

    /**
     * POSTs the array as UTF-8 JSON. It returns true only for status 200 and false, with a log
     * line, for any other code.
     */
    static public boolean postCrashLogs(JSONArray arr) throws IOException {
        URL url = new URL("https://telemetry.example/api/crash/log");
        // The property welnevio.platform points the telemetry host at another server.
        url = new URL(System.getProperty("welnevio.platform", "https://telemetry.example") + url.getPath());
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        con.setDoOutput(true);
        con.setRequestMethod("POST");
        con.setRequestProperty("Content-Type", "application/json");

        OutputStreamWriter writer = new OutputStreamWriter(con.getOutputStream(), "UTF-8");
        writer.write(arr.toString());
        writer.flush();
        writer.close();

        // The stream request already connected, so this does not reconnect.
        con.connect();

        int responseCode = con.getResponseCode();
        if (responseCode == HttpURLConnection.HTTP_OK) { //success
            InputStream is = con.getInputStream();
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(is));
            String inputLine;
            StringBuilder response = new StringBuilder();
            // The body is read only so that it can be logged.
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

    // Log tag
    private static final String TAG = "com.ralronia.aegis.workers.CrashLogSyncer";
}
