/*
 * Deletes one stored media item, named by the "media_id" input, but only when its deletion_entry
 * row has canDelete equal to 1. The id is read once in the constructor. doWork checks the row and
 * returns failure without touching anything when the row is absent or not 1. Otherwise it asks
 * MediaManager to delete the media and then removes the deletion_entry row.
 */
package com.ralronia.aegis.workers;

import app.download.DownloadDatabase;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ListenableWorker.Result;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.text.PlayerUtils;

import app.media.MediaManager;

public class DeleteOfflineMediaWorker extends Worker {
    public final String mediaId;

    public DeleteOfflineMediaWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
        Data data = params.getInputData();
        mediaId = data.getString("media_id");
    }

    @NonNull
    @Override
    public final Result doWork() {
        Context appContext = getApplicationContext();
        DownloadDatabase downloadDatabase = DownloadDatabase.getInstance(appContext);
        MediaManager mediaManager = MediaManager.getInstance(appContext);
        SQLiteDatabase database = downloadDatabase.helper.getReadableDatabase();
        Cursor cursor = database.query(
                "deletion_entry",
                new String[] {"mediaId", "canDelete"},
                "mediaId = ?", new String[] {mediaId},
                null, null, null);
        boolean canDelete = false;
        try {
            // Only the first matching row is checked; any further rows with the same mediaId are
            // ignored here, although deleteRows later removes them all.
            if (cursor.moveToFirst()) {
                canDelete = cursor.getInt(cursor.getColumnIndexOrThrow("canDelete")) == 1;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (!canDelete) {
            // A missing row and a canDelete other than 1 both end here, leaving the media and the
            // table unchanged.
            return new Result.Failure();
        }
        // The media is deleted before the row, so if deleteMedia throws, the deletion_entry row is
        // left in place.
        mediaManager.deleteMedia(mediaId);
        downloadDatabase.deleteRows(
                "deletion_entry",
                "mediaId = ?", new String[] {mediaId});
        return Result.success();
    }
}
