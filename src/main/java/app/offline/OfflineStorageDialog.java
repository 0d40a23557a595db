/*
 * Shows, in an expanded bottom sheet, how much space saved videos use. It offers to delete the
 * videos not played for more than 7 days, those not played for more than 30 days, or all of them.
 * onCreateView binds the views by hand, and onViewCreated sets the labels, wires the four buttons
 * to OptionClickListener and starts a download query through MediaManager. refreshStorage turns a
 * list of media ids and video entries into a StorageUsage, using last-played times from the
 * auto_resume table, and writes sizes and counts to the views. deleteMedia removes a chosen list,
 * defers the currently playing video to a delayed WorkManager job, then calls refreshStorage again
 * with the stored ids and videos.
 */
package app.offline;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBindings;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import app.input.ViewListener;
import app.databinding.StorageDialogBinding;
import app.download.DownloadDatabase;
import drm.DrmUtils;
import app.net.ErrorOverrides;
import app.download.state.DownloadStateEvent;
import app.media.MediaManager;
import app.model.DrmConfig;
import app.request.DownloadQuery;
import app.text.PlayerUtils;
import app.text.StatusListener;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.ralronia.aegis.R;
import com.ralronia.aegis.workers.DeleteOfflineMediaWorker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class OfflineStorageDialog extends BottomSheetDialogFragment {

    public static final int ACTION_NONE = 0;

    /**
     * Set in onCreateView; every later step reads its views, so none of them may run before that
     * call.
     */
    public StorageDialogBinding binding;
    public MediaManager mediaManager;

    /**
     * Null until refreshStorage first runs; OptionClickListener ignores delete clicks while it is
     * null.
     */
    public StorageUsage usage;
    /**
     * Id of the video playing when the dialog opened, read from the arguments; if it is null, no
     * deletion is deferred.
     */
    public String currentMediaId;

    /**
     * Media ids the dialog counts; refreshStorage replaces its content with its ids argument minus
     * pending deletion entries.
     */
    public final ArrayList selectedMediaIds = new ArrayList();
    /**
     * Holds the videos list (DownloadStateEvent objects) last passed to refreshStorage, so
     * deleteMedia can recompute from it.
     */
    public final ArrayList excludedMediaIds = new ArrayList();

    @Override
    public final int getTheme() {
        return R.style.CustomDialogTheme;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = new BottomSheetDialog(this.requireContext(), this.getTheme());
        // Opens the sheet expanded.
        dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        return dialog;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the view is returned to the fragment instead of being
        // added to the container here.
        View xmlRoot = inflater.inflate(R.layout.vdo_storage_dialog, container, false);

        int closeButtonId = R.id.ic_close;
        // Each lookup fails fast with a NullPointerException naming the missing resource, so a
        // layout that lacks any required view breaks when the view is created.
        AppCompatImageView closeButton = (AppCompatImageView) ViewBindings.findChildViewById(xmlRoot, closeButtonId);
        if (closeButton == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(xmlRoot.getResources().getResourceName(closeButtonId)));
        }

        int deleteAllIconId = R.id.ic_delete_all;
        AppCompatImageView deleteAllIcon = (AppCompatImageView) ViewBindings.findChildViewById(xmlRoot, deleteAllIconId);
        if (deleteAllIcon == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(xmlRoot.getResources().getResourceName(deleteAllIconId)));
        }

        int deleteMonthIconId = R.id.ic_delete_month;
        AppCompatImageView deleteMonthIcon = (AppCompatImageView) ViewBindings.findChildViewById(xmlRoot, deleteMonthIconId);
        if (deleteMonthIcon == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(xmlRoot.getResources().getResourceName(deleteMonthIconId)));
        }

        int deleteWeekIconId = R.id.ic_delete_week;
        AppCompatImageView deleteWeekIcon = (AppCompatImageView) ViewBindings.findChildViewById(xmlRoot, deleteWeekIconId);
        if (deleteWeekIcon == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(xmlRoot.getResources().getResourceName(deleteWeekIconId)));
        }

        int titleLayoutId = R.id.ll_title;
        LinearLayout titleLayout = (LinearLayout) ViewBindings.findChildViewById(xmlRoot, titleLayoutId);
        if (titleLayout == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(xmlRoot.getResources().getResourceName(titleLayoutId)));
        }

        int deleteAllLabelId = R.id.tv_delete_all;
        AppCompatTextView deleteAllLabel = (AppCompatTextView) ViewBindings.findChildViewById(xmlRoot, deleteAllLabelId);
        if (deleteAllLabel == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(xmlRoot.getResources().getResourceName(deleteAllLabelId)));
        }

        int deleteAllCountId = R.id.tvAllCount;
        AppCompatTextView deleteAllCount = (AppCompatTextView) ViewBindings.findChildViewById(xmlRoot, deleteAllCountId);
        if (deleteAllCount == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(xmlRoot.getResources().getResourceName(deleteAllCountId)));
        }

        int savedFilesLabelId = R.id.tv_files_label;
        AppCompatTextView savedFilesLabel = (AppCompatTextView) ViewBindings.findChildViewById(xmlRoot, savedFilesLabelId);
        if (savedFilesLabel == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(xmlRoot.getResources().getResourceName(savedFilesLabelId)));
        }

        int deleteMonthCountId = R.id.tv_month_count;
        AppCompatTextView deleteMonthCount = (AppCompatTextView) ViewBindings.findChildViewById(xmlRoot, deleteMonthCountId);
        if (deleteMonthCount == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(xmlRoot.getResources().getResourceName(deleteMonthCountId)));
        }

        int deleteMonthLabelId = R.id.tv_month_label;
        AppCompatTextView deleteMonthLabel = (AppCompatTextView) ViewBindings.findChildViewById(xmlRoot, deleteMonthLabelId);
        if (deleteMonthLabel == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(xmlRoot.getResources().getResourceName(deleteMonthLabelId)));
        }

        int deleteMonthSizeId = R.id.tv_month_size;
        AppCompatTextView deleteMonthSize = (AppCompatTextView) ViewBindings.findChildViewById(xmlRoot, deleteMonthSizeId);
        if (deleteMonthSize == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(xmlRoot.getResources().getResourceName(deleteMonthSizeId)));
        }

        int deleteAllSizeId = R.id.tv_size_all;
        AppCompatTextView deleteAllSize = (AppCompatTextView) ViewBindings.findChildViewById(xmlRoot, deleteAllSizeId);
        if (deleteAllSize == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(xmlRoot.getResources().getResourceName(deleteAllSizeId)));
        }

        int savedFilesCountId = R.id.tvSavedCount;
        AppCompatTextView savedFilesCount = (AppCompatTextView) ViewBindings.findChildViewById(xmlRoot, savedFilesCountId);
        if (savedFilesCount == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(xmlRoot.getResources().getResourceName(savedFilesCountId)));
        }

        int subtitleId = R.id.tv_subtitle;
        AppCompatTextView subtitle = (AppCompatTextView) ViewBindings.findChildViewById(xmlRoot, subtitleId);
        if (subtitle == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(xmlRoot.getResources().getResourceName(subtitleId)));
        }

        int titleId = R.id.tv_title;
        AppCompatTextView title = (AppCompatTextView) ViewBindings.findChildViewById(xmlRoot, titleId);
        if (title == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(xmlRoot.getResources().getResourceName(titleId)));
        }

        int usedSpaceValueId = R.id.tv_used_space;
        AppCompatTextView usedSpaceValue = (AppCompatTextView) ViewBindings.findChildViewById(xmlRoot, usedSpaceValueId);
        if (usedSpaceValue == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(xmlRoot.getResources().getResourceName(usedSpaceValueId)));
        }

        int usedSpaceLabelId = R.id.tvUsedLabel;
        AppCompatTextView usedSpaceLabel = (AppCompatTextView) ViewBindings.findChildViewById(xmlRoot, usedSpaceLabelId);
        if (usedSpaceLabel == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(xmlRoot.getResources().getResourceName(usedSpaceLabelId)));
        }

        int deleteWeekCountId = R.id.tv_week_count;
        AppCompatTextView deleteWeekCount = (AppCompatTextView) ViewBindings.findChildViewById(xmlRoot, deleteWeekCountId);
        if (deleteWeekCount == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(xmlRoot.getResources().getResourceName(deleteWeekCountId)));
        }

        int deleteWeekLabelId = R.id.tv_week_label;
        AppCompatTextView deleteWeekLabel = (AppCompatTextView) ViewBindings.findChildViewById(xmlRoot, deleteWeekLabelId);
        if (deleteWeekLabel == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(xmlRoot.getResources().getResourceName(deleteWeekLabelId)));
        }

        int deleteWeekSizeId = R.id.tv_week_size;
        AppCompatTextView deleteWeekSize = (AppCompatTextView) ViewBindings.findChildViewById(xmlRoot, deleteWeekSizeId);
        if (deleteWeekSize == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(xmlRoot.getResources().getResourceName(deleteWeekSizeId)));
        }

        // The root is cast to LinearLayout, so the layout's top element must be one; the argument
        // order must match the StorageDialogBinding constructor.
        this.binding = new StorageDialogBinding(
                (LinearLayout) xmlRoot,
                closeButton,
                deleteAllIcon,
                deleteMonthIcon,
                deleteWeekIcon,
                deleteAllLabel,
                deleteAllCount,
                savedFilesLabel,
                deleteMonthCount,
                deleteMonthLabel,
                deleteMonthSize,
                deleteAllSize,
                savedFilesCount,
                subtitle,
                title,
                usedSpaceValue,
                usedSpaceLabel,
                deleteWeekCount,
                deleteWeekLabel,
                deleteWeekSize
        );

        // The root copies the activity window's layout direction, so the sheet lays out
        // right-to-left whenever the activity does.
        int layoutDirection = this.requireActivity().getWindow().getDecorView().getLayoutDirection();
        StorageDialogBinding binding2 = this.binding;
        binding2.root.setBackgroundResource(R.drawable.dialog_rounded_background);
        binding2.root.setLayoutDirection(layoutDirection);
        return this.binding.root;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.mediaManager = MediaManager.getInstance(this.requireContext());
        // These indexes must match the OptionClickListener switch: 0 closes, 1 is the week list, 2
        // the month list, and any other value the full list.
        this.binding.closeButton.setOnClickListener(new OptionClickListener(this, ACTION_NONE));
        this.binding.deleteWeekIcon.setOnClickListener(new OptionClickListener(this, 1));
        this.binding.deleteMonthIcon.setOnClickListener(new OptionClickListener(this, 2));
        this.binding.deleteAllIcon.setOnClickListener(new OptionClickListener(this, 3));

        Bundle args = this.requireArguments();
        this.currentMediaId = args.getString("current_playing_media_id");

        // Each text is fetched through DrmUtils.getLocalizedString with both a resource id and its
        // key name.
        String value = DrmUtils.getLocalizedString(this.requireContext(), R.string.CLEAR_OFFLINE_VIDEOS, "CLEAR_OFFLINE_VIDEOS");
        this.binding.title.setText(value);

        value = DrmUtils.getLocalizedString(this.requireContext(), R.string.MANAGE_YOUR_SAVED_VIDEO_FILES, "MANAGE_YOUR_SAVED_VIDEO_FILES");
        this.binding.subtitle.setText(value);

        value = DrmUtils.getLocalizedString(this.requireContext(), R.string.DELETE_VIDEOS_UNUSED_FROM_LAST_7_DAYS, "DELETE_VIDEOS_UNUSED_FROM_LAST_7_DAYS");
        this.binding.deleteWeekLabel.setText(value);

        value = DrmUtils.getLocalizedString(this.requireContext(), R.string.SAVED_FILES, "SAVED_FILES");
        this.binding.savedFilesLabel.setText(value);

        value = DrmUtils.getLocalizedString(this.requireContext(), R.string.USED_SPACE, "USED_SPACE");
        this.binding.usedSpaceLabel.setText(value);

        value = DrmUtils.getLocalizedString(this.requireContext(), R.string.DELETE_VIDEOS_UNUSED_FROM_LAST_ONE_MONTH, "DELETE_VIDEOS_UNUSED_FROM_LAST_ONE_MONTH");
        this.binding.deleteMonthLabel.setText(value);

        value = DrmUtils.getLocalizedString(this.requireContext(), R.string.DELETE_ALL_SAVED_VIDEOS, "DELETE_ALL_SAVED_VIDEOS");
        this.binding.deleteAllLabel.setText(value);

        // Starts the download query, whose results go to a ViewListener that holds this dialog.
        this.mediaManager.query(new DownloadQuery(15), new ViewListener(this, 13));
    }

    /**
     * Deletes the given media ids, then recomputes the totals. The list is changed in place: if
     * the currently playing id is in it, that id is taken out.
     */
    public final void deleteMedia(ArrayList mediaIds) {
        String currentMediaId = this.currentMediaId;
        // The playing video is not removed now; instead it is recorded as a deletion entry with
        // canDelete set to 1 and scheduled for removal by a background worker.
        if (currentMediaId != null && mediaIds.contains(currentMediaId)) {
            mediaIds.remove(this.currentMediaId);
            DownloadDatabase database = DownloadDatabase.getInstance(this.requireContext());
            String mediaId = this.currentMediaId;
            ContentValues values = new ContentValues();
            values.put("mediaId", mediaId);
            values.put("canDelete", 1);
            // The worker is scheduled whether or not the insert succeeded.
            if (!database.insertRow("deletion_entry", values)) {
                char[] hexDigits = PlayerUtils.HEX_DIGITS;
            }

            LinkedHashSet uris = new LinkedHashSet();
            Set contentUriTriggers;
            if (Build.VERSION.SDK_INT >= 24) {
                // uris has no entries, so contentUriTriggers is empty on every version; the branch
                // only chooses which set type is used.
                contentUriTriggers = new LinkedHashSet(uris);
            } else {
                contentUriTriggers = Collections.emptySet();
            }

            // No constraints: the worker may run on any network and battery state.
            Constraints constraints = new Constraints(androidx.work.NetworkType.NOT_REQUIRED, false, false, false, false, -1L, -1L, contentUriTriggers);
            // The worker receives the id under the media_id key.
            Data inputData = new Data.Builder().putString("media_id", mediaId).build();

            OneTimeWorkRequest.Builder workRequestBuilder = new OneTimeWorkRequest.Builder(DeleteOfflineMediaWorker.class);
            String[] tagParts = new String[]{mediaId};
            // The tag embeds the media id, so id abc gives deletingSavedMedia_abc and each video's
            // deletion work carries its own tag.
            workRequestBuilder.addTag(String.format("deletingSavedMedia_%s", (Object[]) tagParts));
            workRequestBuilder.setConstraints(constraints);
            workRequestBuilder.setInputData(inputData);

            TimeUnit timeUnit = TimeUnit.MINUTES;
            // The deletion waits 30 minutes, giving playback time to finish, and its result is kept
            // for 30 minutes.
            OneTimeWorkRequest.Builder timedWorkRequestBuilder = workRequestBuilder.setInitialDelay(30L, timeUnit);
            OneTimeWorkRequest.Builder backoffWorkRequestBuilder = timedWorkRequestBuilder.keepResultsForAtLeast(30L, timeUnit);
            // The request runs once, after the initial delay, under the empty constraints above.
            OneTimeWorkRequest workRequest = backoffWorkRequestBuilder.build();

            WorkManager.getInstance(this.requireContext()).enqueue(Collections.singletonList(workRequest));
        }

        int size = mediaIds.size();
        MediaManager mediaManager = this.mediaManager;
        // The remaining ids are removed in one call; once the playing id has been taken out, the
        // array may be empty.
        mediaManager.remove((String[]) mediaIds.toArray(new String[size]));

        this.selectedMediaIds.removeAll(mediaIds);
        // Copies are passed because refreshStorage clears selectedMediaIds and excludedMediaIds
        // before refilling them from its arguments. Passing the fields themselves would empty them
        // first.
        ArrayList remainingIds = new ArrayList(this.selectedMediaIds);
        ArrayList excludedIds = new ArrayList(this.excludedMediaIds);
        this.refreshStorage(remainingIds, excludedIds);
    }

    /**
     * Rebuilds the StorageUsage. ids are the media ids to count, and videos are DownloadStateEvent
     * entries carrying each id and its size. Only videos whose id remains in ids contribute, and
     * ids is changed in place.
     */
    public final void refreshStorage(ArrayList ids, List videos) {
        Collection deletionEntries = DownloadDatabase.getInstance(this.requireContext()).getDeletionEntries();
        // Ids that have a pending deletion entry, such as a deferred playing video, drop out here,
        // so they are no longer counted or offered for deletion.
        ids.removeAll(deletionEntries);

        this.selectedMediaIds.clear();
        this.selectedMediaIds.addAll(ids);
        this.excludedMediaIds.clear();
        this.excludedMediaIds.addAll(videos);

        MediaManager mediaManager = this.mediaManager;
        String[] idArray = (String[]) this.selectedMediaIds.toArray(new String[0]);
        mediaManager.guard.check();

        DownloadDatabase database = DownloadDatabase.getInstance(mediaManager.context);
        SQLiteDatabase sQLiteDatabase = database.dbHelper.getReadableDatabase();

        // Builds a comma-separated list of escaped string literals; for example, ids a and b give
        // 'a' ,'b' with a trailing space.
        StringBuilder builder = new StringBuilder();
        int i = 0;
        for (int length = idArray.length; i < length; ++i) {
            // each id is written as an escaped SQL string literal
            String format = String.format("%s ", DatabaseUtils.sqlEscapeString(String.valueOf(idArray[i])));
            builder.append(format);
            if (i != idArray.length - 1) {
                builder.append(",");
            }
        }

        Cursor cursor = sQLiteDatabase.rawQuery(
                "select * from auto_resume where mediaId in (" + builder + ") ",
                null
        );

        HashMap lastPlayedDates = new HashMap();
        try {
            // Each auto_resume row maps its mediaId to the parsed last_played_at time; a time that
            // cannot be parsed maps to null.
            while (cursor.moveToNext()) {
                int lastPlayedAtIndex = cursor.getColumnIndexOrThrow("last_played_at");
                String lastPlayedAt = cursor.getString(lastPlayedAtIndex);
                int mediaIdIndex = cursor.getColumnIndexOrThrow("mediaId");
                String mediaId = cursor.getString(mediaIdIndex);

                // Stored times must follow this pattern; they are read with the default locale and
                // time zone.
                String pattern = "yyyy-MM-dd HH:mm:ss";
                SimpleDateFormat sdf1 = new SimpleDateFormat(pattern, Locale.getDefault());
                Date date;
                try {
                    date = sdf1.parse(lastPlayedAt);
                } catch (ParseException e) {
                    Log.getStackTraceString(e);
                    date = null;
                }
                // A later row for the same mediaId overwrites an earlier one.
                lastPlayedDates.put(mediaId, date);
            }
        } finally {
            if (cursor != null) cursor.close();
        }

        StorageUsage storageUsage = new StorageUsage(lastPlayedDates);
        this.usage = storageUsage;

        for (Object item : videos) {
            DownloadStateEvent asset = (DownloadStateEvent) item;
            DrmConfig drm = asset.media;
            // Videos whose id is not selected are skipped and counted in no bucket, not even the
            // total.
            if (!this.selectedMediaIds.contains(drm.mediaId)) continue;

            DrmConfig drmInfo = asset.media;
            Date lastPlayed = (Date) storageUsage.lastPlayedDates.get(drmInfo.mediaId);
            String id = drmInfo.mediaId;
            long bytes = asset.sizeBytes;

            // A video with no auto_resume row, or with an unparsable time, has no date; it counts
            // only toward the totals and never as unused.
            if (lastPlayed != null) {
                Calendar cal = Calendar.getInstance();
                String pattern = "yyyy-MM-dd HH:mm:ss";
                SimpleDateFormat sdf2 = new SimpleDateFormat(pattern, Locale.getDefault());
                Date currentParsed;
                try {
                    // Formatting the current time and parsing it back with the same pattern drops
                    // the milliseconds, so both dates have the same precision and the same time
                    // zone handling.
                    currentParsed = sdf2.parse(sdf2.format(cal.getTime()));
                } catch (ParseException e) {
                    Log.getStackTraceString(e);
                    currentParsed = null;
                }

                long diffDays;
                if (currentParsed != null) {
                    long time1 = lastPlayed.getTime();
                    long time2 = currentParsed.getTime();
                    // Each division truncates, so the result is whole days: 7 days and 23 hours
                    // gives 7.
                    long diff = time2 - time1;
                    long seconds = diff / 1000;
                    long minutes = seconds / 60;
                    long hours = minutes / 60;
                    diffDays = hours / 24;
                } else {
                    // If the current time cannot be parsed, the video counts as unused for both
                    // periods.
                    diffDays = Integer.MAX_VALUE;
                }

                // The test is strictly greater, so exactly 7 days does not count. A video 40 days
                // old lands in both the week and the month bucket, and one 10 days old only in the
                // week bucket.
                if (diffDays > 7L) {
                    storageUsage.unusedWeekBytes += bytes;
                    storageUsage.unusedLastWeek.add(id);
                }

                if (diffDays > 30L) {
                    storageUsage.unusedMonthBytes += bytes;
                    storageUsage.unusedLastMonth.add(id);
                }
            }

            // Every selected video adds to the total and to the full list, whatever its date.
            storageUsage.totalBytes += bytes;
            storageUsage.videos.add(id);
        }

        StorageDialogBinding binding2 = this.binding;
        binding2.deleteWeekSize.setText(StorageUsage.formatSize(this.usage.unusedWeekBytes));
        binding2.deleteMonthSize.setText(StorageUsage.formatSize(this.usage.unusedMonthBytes));
        binding2.deleteAllSize.setText(StorageUsage.formatSize(this.usage.totalBytes));
        // The used-space value and the delete-all size both show the same total.
        binding2.usedSpaceValue.setText(StorageUsage.formatSize(this.usage.totalBytes));

        Context ctx = this.requireContext();
        String fallbackVideo = ctx.getString(R.string.VIDEO);
        // The text comes from ErrorOverrides under the key, with the resource string passed as the
        // fallback.
        String videoText = ErrorOverrides.getInstance(ctx).get("VIDEO", fallbackVideo);

        ctx = this.requireContext();
        String fallbackVideos = ctx.getString(R.string.VIDEOS);
        String videosText = ErrorOverrides.getInstance(ctx).get("VIDEOS", fallbackVideos);

        binding2.savedFilesCount.setText(String.format("%s", this.usage.videos.size()));
        // Only a count of exactly 1 takes the singular word, so 0 and 2 use VIDEOS and 1 uses
        // VIDEO.
        binding2.deleteWeekCount.setText(String.format("%s %s", this.usage.unusedLastWeek.size(), this.usage.unusedLastWeek.size() != 1 ? videosText : videoText));
        binding2.deleteMonthCount.setText(String.format("%s %s", this.usage.unusedLastMonth.size(), this.usage.unusedLastMonth.size() != 1 ? videosText : videoText));
        binding2.deleteAllCount.setText(String.format("%s %s", this.usage.videos.size(), this.usage.videos.size() != 1 ? videosText : videoText));
    }
}
