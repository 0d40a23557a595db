/*
 * Stores and reads offline-download state in one SQLite database reached through a single shared
 * instance: download rows in offline_vdos, pending requests in vdo_queue, playback positions in
 * auto_resume, deletion flags in deletion_entry and session ids in sessions. getEntries merges
 * queued requests with downloaded rows into one list of DownloadStateEvent objects, filtered by
 * media id and state. Queued requests are rebuilt from the JSON download spec stored with them,
 * read through DownloadSpec. Most accessors are synchronized on the instance, so their reads and
 * writes through the shared helper run one at a time.
 */
package app.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;

import app.download.state.DownloadStateEvent;

import app.dispatch.ErrorReportTask;
import app.download.session.PlayerConfigParser;
import app.text.PlayerUtils;
import app.model.DrmConfig;
import storage.DatabaseHelper;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class DownloadDatabase {
    /**
     * Opens the readable and writable database handles; helper refers to the same object.
     */
    public final DatabaseHelper dbHelper;
    /** dbHelper under the name DeleteOfflineMediaWorker reads. */
    public final DatabaseHelper helper;
    public static DownloadDatabase instance;

    public DownloadDatabase(Context context) {
        this.dbHelper = new DatabaseHelper(context);
        this.helper = this.dbHelper;
    }

    /**
     * Creates the shared instance lazily under the class lock. It is built from the application
     * context so the singleton does not hold an Activity alive; later calls ignore their context
     * argument.
     */
    public static synchronized DownloadDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadDatabase(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Joins filePath with the first key the posters JSON object's iterator yields, e.g. "/x/m1"
     * and {"p.jpg":1} give "/x/m1/p.jpg". Returns null when either argument is null or empty, the
     * JSON does not parse, or the object has no keys.
     */
    public static String getFilePath(String filePath, String jsonString) {
        if (PlayerUtils.isNullOrEmpty(jsonString) || PlayerUtils.isNullOrEmpty(filePath)) {
            return null;
        }
        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject(jsonString);
        } catch (JSONException e) {
            Log.getStackTraceString(e);
            return null;
        }

        Iterator<String> iterator = jsonObject.keys();
        return iterator.hasNext() ? new StringBuilder(filePath).append(File.separator).append(iterator.next()).toString() : null;
    }

    /**
     * Builds placeholder entries for requests still waiting in vdo_queue, skipping rows flagged
     * cancelled or deleted. Each gets state 2, reason -1 and zero sizes; title, description and
     * duration come from the dss.meta JSON inside the row's dlspec, and the file path from
     * dss.loc. The caller supplies the open database, and the cursor is closed in finally on every
     * return path.
     */
    public final synchronized ArrayList getQueuedEntries(String[] mediaIds, SQLiteDatabase database) {
        Cursor cursor = database.query("vdo_queue", new String[]{"mediaId", "timeAdded", "dlspec"}, "cancelled = ? AND deleted = ?", new String[]{String.valueOf(0), String.valueOf(0)}, null, null, null);

        try {
            ArrayList arrayList = new ArrayList();
            if (!cursor.moveToFirst()) {
                return arrayList;
            }

            // A null id list is treated like an empty one, which applies no id filter.
            if (mediaIds == null) {
                mediaIds = new String[0];
            }

            do {
                try {
                    String mediaId = cursor.getString(cursor.getColumnIndexOrThrow("mediaId"));
                    // a non-empty id list keeps only the listed media
                    if (mediaIds.length != 0) {
                        boolean isListed = false;
                        for (String id : mediaIds) {
                            if (id.equals(mediaId)) {
                                isListed = true;
                                break;
                            }
                        }
                        if (!isListed) {
                            // continue inside a do-while still runs cursor.moveToNext(), so a
                            // skipped row advances the cursor instead of repeating.
                            continue;
                        }
                    }

                    String specJson = cursor.getString(cursor.getColumnIndexOrThrow("dlspec"));
                    String timeAdded = cursor.getString(cursor.getColumnIndexOrThrow("timeAdded"));

                    // A malformed dlspec or meta JSON throws JSONException, which the catch below
                    // logs, dropping only this row.
                    DownloadSpec spec = DownloadSpec.parse(specJson);
                    String filePath = spec.getValue("dss.loc");
                    String metaJson = spec.getValue("dss.meta");

                    PlayerConfigParser meta = new PlayerConfigParser(metaJson);
                    String title = meta.getTitle();
                    String description = meta.getDescription();
                    long durationMs = meta.getDurationMs();

                    try {
                        Long.parseLong(timeAdded);
                    } catch (NullPointerException | NumberFormatException e) {
                    }

                    DrmConfig mediaInfo = new DrmConfig(3, mediaId, title, description, durationMs);
                    // State 2 marks the entry as queued; getEntries checks for the same value to
                    // decide whether queued entries are wanted.
                    DownloadStateEvent entry = new DownloadStateEvent(mediaInfo, filePath, 2, -1, null, 0L, 0L, 0L, 0, null, false, null);

                    arrayList.add(entry);
                } catch (JSONException e) {

                    Log.getStackTraceString(e);

                }
            } while (cursor.moveToNext());

            return arrayList;
        } finally {
            if (cursor != null) {

                cursor.close();
            }
        }
    }

    /**
     * Returns entries for the given media ids (null or empty means all) whose state is in states
     * (null or empty means any). Queued requests come first when the state filter allows 2,
     * followed by matching offline_vdos rows; rows flagged cancelled or deleted are left out of
     * both.
     */
    public final synchronized ArrayList getEntries(String[] mediaIds, int[] states) {
        SQLiteDatabase database = this.dbHelper.getReadableDatabase();

        String[] columns = new String[]{
                "mediaId",

                "title",

                "description",

                "durationMs",

                "filePath",

                "posters",

                "status",

                "reason",

                "error",

                "totalSize",

                "bytesDownloaded",

                "downloadPercent",

                "lastModTime"};
        String[] defaultArgs = {String.valueOf(0), String.valueOf(0)};
        StringBuilder stringBuilder = new StringBuilder();
        String whereClause = "cancelled = ? AND deleted = ?";
        String[] whereArgs = defaultArgs;
        boolean isMediaIdsEmpty = (mediaIds == null || mediaIds.length == 0);

        // One placeholder per id keeps the ids bound rather than spliced into SQL: for three ids
        // the clause ends "mediaId IN (?,?,?)" and whereArgs becomes ["0","0",id1,id2,id3].
        if (!isMediaIdsEmpty) {
            stringBuilder.append("(");

            stringBuilder.append("?");


            for (int i = 1; i < mediaIds.length; i++) {
                stringBuilder.append(",");
                stringBuilder.append("?");

            }

            stringBuilder.append(")");
            whereClause = "cancelled = ? AND deleted = ? AND mediaId IN " + stringBuilder.toString();
            whereArgs = new String[2 + mediaIds.length];

            // The first two arguments bind cancelled and deleted; the ids follow in the same order
            // as their placeholders.
            System.arraycopy(defaultArgs, 0, whereArgs, 0, 2);


            System.arraycopy(mediaIds, 0, whereArgs, 2, mediaIds.length);
        }

        Cursor cursor = database.query(DbConfig.DOWNLOAD_TABLE_NAME, columns, whereClause, whereArgs, null, null, null);

        try {
            ArrayList arrayList = new ArrayList();
            if (states == null) {
                states = new int[0];
            }

            // an empty state filter accepts every state
            boolean needQueuedEntries = true;
            if (states.length != 0) {
                needQueuedEntries = false;
                for (int state : states) {
                    if (state == 2) {
                        needQueuedEntries = true;
                        break;
                    }
                }
            }

            // getQueuedEntries reenters the same monitor and reuses this database handle. Its
            // entries are added before the cursor is read, so queued entries come before
            // downloaded ones.
            if (needQueuedEntries) {
                arrayList.addAll(getQueuedEntries(mediaIds, database));
            }

            // An empty cursor still returns the queued entries gathered above.
            if (!cursor.moveToFirst()) {
                return arrayList;
            }

            do {
                int status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
                boolean isMatch = true;
                // The state filter is applied here in Java, not in the SQL clause, with the same
                // empty-means-any rule.
                if (states.length != 0) {
                    isMatch = false;
                    for (int state : states) {
                        if (state == status) {
                            isMatch = true;
                            break;
                        }
                    }
                }

                if (isMatch) {
                    String mediaId = cursor.getString(cursor.getColumnIndexOrThrow("mediaId"));

                    String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));

                    String description = cursor.getString(cursor.getColumnIndexOrThrow("description"));

                    long durationMs = cursor.getLong(cursor.getColumnIndexOrThrow("durationMs"));

                    String filePath = cursor.getString(cursor.getColumnIndexOrThrow("filePath"));

                    int reason = cursor.getInt(cursor.getColumnIndexOrThrow("reason"));

                    String error = cursor.getString(cursor.getColumnIndexOrThrow("error"));

                    long totalSize = cursor.getLong(cursor.getColumnIndexOrThrow("totalSize"));

                    long bytesDownloaded = cursor.getLong(cursor.getColumnIndexOrThrow("bytesDownloaded"));

                    int downloadPercent = cursor.getInt(cursor.getColumnIndexOrThrow("downloadPercent"));

                    // lastModTime is read as text; a null or non-numeric value leaves time at 0
                    // instead of failing the row.
                    String timeVal = cursor.getString(cursor.getColumnIndexOrThrow("lastModTime"));
                    long time = 0;
                    try {
                        time = Long.parseLong(timeVal);
                    } catch (NullPointerException | NumberFormatException npe) {

                    }

                    String postersJson = cursor.getString(cursor.getColumnIndexOrThrow("posters"));
                    // The poster path sits under the download's own file path and is null when
                    // posters is missing or empty.
                    String posterPath = getFilePath(filePath, postersJson);

                    DrmConfig mediaInfo = new DrmConfig(3, mediaId, title, description, durationMs);

                    DownloadStateEvent entry = new DownloadStateEvent(mediaInfo, filePath, status, reason, error, time, totalSize, bytesDownloaded, downloadPercent, posterPath, false, null);

                    arrayList.add(entry);
                }
            } while (cursor.moveToNext());

            return arrayList;
        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Deletes rows matching whereClause from the named table; a null whereClause deletes every
     * row, as SQLiteDatabase.delete does.
     */
    public final synchronized void deleteRows(String tableName, String whereClause, String[] whereArgs) {

        SQLiteDatabase database = this.dbHelper.getWritableDatabase();


        database.delete(tableName, whereClause, whereArgs);
    }

    /**
     * Hands the error to ErrorReportTask on AsyncTask's default executor so the calling thread is
     * not blocked; the caller learns nothing about the outcome.
     */
    public final void reportError(Throwable throwable, String errorInfo, boolean dsrFound) {
        AsyncTask.execute(new ErrorReportTask(this, throwable, errorInfo, dsrFound, 2));
    }

    /**
     * SQLiteDatabase.insert returns -1 on failure instead of throwing, so a constraint violation
     * shows up here as false.
     */
    public final synchronized boolean insertRow(String tableName, ContentValues values) {

        long rowId = this.dbHelper.getWritableDatabase().insert(tableName, null, values);

        if (rowId == -1) {

            return false;
        }
        return true;
    }

    /**
     * Stores the flag as 1 or 0 on the deletion_entry row for mediaId; when no such row exists
     * nothing changes. Only the update itself runs under the monitor.
     */
    public final void setCanDelete(String mediaId, boolean canDelete) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("canDelete", Integer.valueOf(canDelete ? 1 : 0));
        synchronized (this) {
            this.dbHelper.getWritableDatabase().update("deletion_entry", contentValues, "mediaId = ?", new String[]{mediaId});
        }
    }


    /**
     * With CONFLICT_REPLACE, an existing row that clashes on a unique or primary key is deleted
     * before the new row is inserted. Columns missing from values therefore get their defaults,
     * not their old values.
     */
    public final synchronized boolean insertOrReplace(ContentValues values, String tableName) {

        // A row with the same key is replaced.
        long rowId = this.dbHelper.getWritableDatabase().insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        if (rowId == -1) {

            return false;
        }
        return true;
    }
    /**
     * Records the playback position and the current local time in auto_resume for mediaId, using
     * the pattern getAutoResume parses. It only updates, so nothing is written when no row exists
     * for mediaId; SQLite errors are logged and swallowed.
     */
    public final void updatePosition(String mediaId, String position) {
        ContentValues values = new ContentValues();
        values.put("position", position);


        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String currentTime = sdf.format(new Date());
        values.put("last_played_at", currentTime);


        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        String whereClause = "mediaId = ?";
        String[] whereArgs = {mediaId};

        try {
            db.update(DbConfig.TABLE_NAME, values, whereClause, whereArgs);

        } catch (SQLiteException e) {

            Log.getStackTraceString(e);
        }
    }





    /**
     * Collects the mediaId of every offline_vdos row with deleted = 1; repeated ids collapse in
     * the set, and no matching rows gives an empty set.
     */
    public final synchronized HashSet getDeletedIds() {
        SQLiteDatabase database;
        database = this.dbHelper.getReadableDatabase();
        String[] columns = new String[]{"mediaId"};
        String whereClause = "deleted = ?";
        String[] whereArgs = new String[]{String.valueOf(1)};
        Cursor cursor = database.query(DownloadDatabase.DbConfig.DOWNLOAD_TABLE_NAME, columns, whereClause, whereArgs, null, null, null);
        HashSet deletedIdsSet = null;
        try {
            deletedIdsSet = new HashSet();
            if (!cursor.moveToFirst()) {

                return deletedIdsSet;
            }

            do {
                deletedIdsSet.add(cursor.getString(cursor.getColumnIndexOrThrow("mediaId")));
            } while (cursor.moveToNext());

        } finally {
            if (cursor != null) {

                cursor.close();
            }
        }
        return deletedIdsSet;
    }


    /** Ids of the offline_vdos rows not marked deleted. */
    public final synchronized ArrayList listMediaIds() {
        Cursor cursor = this.dbHelper.getReadableDatabase().query(DbConfig.DOWNLOAD_TABLE_NAME, new String[]{"mediaId"}, "deleted = ?", new String[]{String.valueOf(0)}, null, null, null);
        ArrayList ids = new ArrayList();
        try {
            // moveToNext from the cursor's starting position reaches the first row, so an empty
            // result just skips the loop; index 0 is the only projected column.
            while (cursor.moveToNext()) {
                ids.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return ids;
    }

    /**
     * Returns the mediaId of every deletion_entry row in query order, whatever its canDelete
     * value.
     */
    public final ArrayList getDeletionEntries() {
        SQLiteDatabase database = this.dbHelper.getReadableDatabase();
        String[] columns = new String[]{"mediaId", "canDelete"};
        Cursor cursor = database.query("deletion_entry", columns, null, null, null, null, null);
        ArrayList<String> result = new ArrayList<String>();

        try {
            while (cursor.moveToNext()) {
                String mediaId = cursor.getString(cursor.getColumnIndexOrThrow("mediaId"));
                result.add(mediaId);
            }
        } finally {
            cursor.close();
        }

        return result;
    }



    /**
     * Reads columnName from the first offline_vdos row whose mediaId equals selectionArgs[0];
     * selectionArgs must hold exactly one value for the single placeholder. Returns null when no
     * row matches or the stored value is SQL NULL.
     */
    public final synchronized String queryColumn(String columnName, String[] selectionArgs) {

        SQLiteDatabase database = this.dbHelper.getReadableDatabase();
        String[] columns = new String[]{columnName};

        String tableName = DbConfig.DOWNLOAD_TABLE_NAME;
        String selection = "mediaId = ?";
        String groupBy = null;
        String having = null;
        String orderByLimit = null;

        Cursor cursor = database.query(tableName, columns, selection, selectionArgs, groupBy, having, orderByLimit);


        try {
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(columnName);

                String columnValue = cursor.getString(columnIndex);

                return columnValue;
            }

            return null;
        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }
    }







    /** getAutoResume under the name BaseVdoPlayer calls. */
    public final Pair getResumeEntry(String mediaId) {
        return getAutoResume(mediaId);
    }

    /** insertRow under the name BaseVdoPlayer calls. */
    public final boolean insert(String tableName, ContentValues values) {
        return insertRow(tableName, values);
    }

    /**
     * Returns the pair (position, last-played Date) from auto_resume for mediaId, or null when
     * there is no row. position stays the stored string, and a timestamp that does not match the
     * pattern updatePosition writes leaves the Date null.
     */
    public final Pair getAutoResume(String mediaId) {
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        String mTableName = DbConfig.TABLE_NAME;
        String[] projection = {"mediaId", "position", "last_played_at"};
        String selection = "mediaId = ?";
        String[] selectionArgs = {mediaId};

        Cursor cursor = db.query(
                mTableName,
                projection,
                selection,
                selectionArgs,
                null,
                null,
                null
        );

        Pair result = null;

        try {

            if (cursor.moveToFirst()) {
                int positionColumnIndex = cursor.getColumnIndexOrThrow("position");
                String positionValueStr = cursor.getString(positionColumnIndex);

                int lastPlayedAtColumnIndex = cursor.getColumnIndexOrThrow("last_played_at");
                String lastPlayedAtValueStr = cursor.getString(lastPlayedAtColumnIndex);

                Date lastPlayedDate = null;

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

                try {
                    lastPlayedDate = sdf.parse(lastPlayedAtValueStr);
                } catch (ParseException e) {
                    Log.getStackTraceString(e);
                }
                result = new Pair(positionValueStr, lastPlayedDate);

            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }




    /**
     * Reads the row's dlspec JSON and returns its dss.lic entry. Returns null when dlspec is
     * absent or empty; a malformed dlspec throws JSONException to the caller.
     */
    public final String getLicense(String mediaId) throws JSONException {
        String key = "dlspec";
        String[] args = {mediaId};
        String specVal = queryColumn(key, args);

        if (PlayerUtils.isNullOrEmpty(specVal)) {

            return null;
        }

        DownloadSpec specInfo = DownloadSpec.parse(specVal);

        String licenseVal = specInfo.getValue("dss.lic");

        return licenseVal;
    }
    public final String getKeyId(String mediaId) {
        String[] args = {mediaId};

        String keyId = queryColumn("keyId", args);

        // An empty keyId is turned into null, so callers only need a null check.
        if (PlayerUtils.isNullOrEmpty(keyId)) {
            keyId = null;
        }

        return keyId;
    }

    /**
     * Returns sessionId from the first sessions row for videoId, or null when there is none; the
     * cursor is closed in finally before either return.
     */
    public final String getSessionId(String videoId) {

        SQLiteDatabase db = this.dbHelper.getReadableDatabase();

        String tableName = "sessions";
        String[] columnsToReturn = {"mediaId", "sessionId"};

        String selection = "mediaId = ?";
        String[] selectionArgs = {videoId};

        Cursor cursor = db.query(
                tableName,
                columnsToReturn,
                selection,
                selectionArgs,
                null,
                null,
                null
        );

        String sessionId = null;

        try {

            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow("sessionId");
                sessionId = cursor.getString(columnIndex);

            }

            if (sessionId != null) {
                return sessionId;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Table names shared by the queries above: auto_resume holds playback positions and
     * offline_vdos holds downloads.
     */
    static class DbConfig {

        DbConfig() {
        }

        static final String TABLE_NAME = "auto_resume";

        static final String DOWNLOAD_TABLE_NAME = "offline_vdos";

    }

}
