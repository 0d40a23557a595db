/*
 * Opens aegis_offline.db at schema version 1. SQLiteOpenHelper calls onCreate to create its nine
 * tables the first time the database is opened and no file exists yet.
 */
package storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SDK's local store: legacy downloads and their queue, resume positions, deferred deletions,
 * license sessions, media details, cached album art, usage counts and crash logs.
 */
public final class DatabaseHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "aegis_offline.db";
    /**
     * SQLiteOpenHelper compares this number with the version stored in the file. onCreate runs
     * only for a new file, so an installed database keeps its tables until this number rises and
     * onUpgrade is called.
     */
    public static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // mediaId is UNIQUE here, so a second row for the same media fails on insert; vdo_queue
        // below has no such constraint and can hold repeats.
        db.execSQL("CREATE TABLE offline_vdos (mediaId TEXT UNIQUE, title TEXT, description TEXT, durationMs INTEGER, filePath TEXT, manifest TEXT, posters TEXT, status INTEGER, reason INTEGER, error TEXT, totalSize INTEGER, bytesDownloaded INTEGER, downloadPercent INTEGER, lastModTime TEXT, cancelled INTEGER DEFAULT 0, deleted INTEGER DEFAULT 0, keyId TEXT, dlspec TEXT, extras TEXT)");
        db.execSQL("CREATE TABLE vdo_queue (mediaId TEXT, timeAdded TEXT, dlspec TEXT, cancelled INTEGER DEFAULT 0, deleted INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE auto_resume (mediaId TEXT PRIMARY KEY, position TEXT, last_played_at TEXT)");
        db.execSQL("CREATE TABLE deletion_entry (mediaId TEXT PRIMARY KEY, canDelete INTEGER)");
        // sessions has no key, so a duplicate mediaId row is prevented only by callers that check
        // before inserting.
        db.execSQL("CREATE TABLE sessions (mediaId TEXT, sessionId TEXT)");
        db.execSQL("CREATE TABLE media_item_detail (media_Id TEXT PRIMARY KEY, cs_session_id TEXT, meta_data TEXT, b64Annotations TEXT)");
        db.execSQL("CREATE TABLE pre_cache_album_art (uri TEXT, file_path TEXT, meta_url TEXT, language_code TEXT, meta_data TEXT)");
        db.execSQL("CREATE TABLE usage_log (method_name TEXT, class_name TEXT, count INTEGER)");
        db.execSQL("CREATE TABLE crash_log (stacktrace TEXT, timestamp TEXT, crash_data TEXT, is_handled INTEGER, sdk_version TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
