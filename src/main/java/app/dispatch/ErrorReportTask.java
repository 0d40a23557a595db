package app.dispatch;

import android.content.ContentValues;
import android.util.Log;

import app.download.DownloadDatabase;

/**
 * Stores one error in the crash_log table (stack trace, time in ms, extra info, whether it was
 * handled, SDK version), for CrashLogSyncer to upload.
 */
public final class ErrorReportTask implements Runnable {
    public final DownloadDatabase database;
    public final Throwable throwable;
    public final String errorInfo;
    public final boolean isHandled;
    public final int kind;

    public ErrorReportTask(DownloadDatabase database, Throwable throwable, String errorInfo, boolean isHandled, int kind) {
        this.database = database;
        this.throwable = throwable;
        this.errorInfo = errorInfo;
        this.isHandled = isHandled;
        this.kind = kind;
    }

    @Override
    public void run() {
        ContentValues values = new ContentValues();
        // Stores the full trace text, causes included.
        values.put("stacktrace", Log.getStackTraceString(throwable));
        // Stored as decimal text of epoch milliseconds, not as a number.
        values.put("timestamp", String.valueOf(System.currentTimeMillis()));
        values.put("crash_data", errorInfo);
        // SQLite has no boolean column, so 1 means handled and 0 means not.
        values.put("is_handled", isHandled ? 1 : 0);
        values.put("sdk_version", "1.28.10");
        database.insertRow("crash_log", values);
    }
}
