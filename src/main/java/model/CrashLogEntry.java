package model;

/** One crash_log row, as CrashLogSyncer uploads it. */
public final class CrashLogEntry {
    /**
     * Every field starts null or false until it is filled from the crash_log row.
     */
    public String stackTrace;
    public String timestamp;
    public String crashData;
    public boolean isHandled;
    public String sdkVersion;
}
