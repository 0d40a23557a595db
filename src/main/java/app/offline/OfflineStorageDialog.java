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

/**
 * Bottom-sheet dialog that shows offline storage usage and deletes media that has been unused for
 * a week, a month, or all of it.
 */
public class OfflineStorageDialog extends BottomSheetDialogFragment {

    public static final int ACTION_NONE = 0;

    public StorageDialogBinding binding;
    public MediaManager mediaManager;

    public StorageUsage usage;
    public String currentMediaId;

    public final ArrayList selectedMediaIds = new ArrayList();
    public final ArrayList excludedMediaIds = new ArrayList();

    @Override
    public final int getTheme() {
        return 2132017516;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = new BottomSheetDialog(this.requireContext(), this.getTheme());
        // Opens the sheet expanded. The meaning of H is taken from the shown call only.
        dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        return dialog;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View xmlRoot = inflater.inflate(2131558590, container, false);

        // Each required child view is looked up by id, and a missing one fails at once with the
        // resource name in the message, before the binding is built.
        int saveFilesBtnId = 2131362172;
        AppCompatImageView saveFilesBtn = (AppCompatImageView) ViewBindings.findChildViewById(xmlRoot, saveFilesBtnId);
        if (saveFilesBtn == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(xmlRoot.getResources().getResourceName(saveFilesBtnId)));
        }

        int saveFilesTextId = 2131362173;
        AppCompatImageView saveFilesText = (AppCompatImageView) ViewBindings.findChildViewById(xmlRoot, saveFilesTextId);
        if (saveFilesText == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(xmlRoot.getResources().getResourceName(saveFilesTextId)));
        }

        int savedFilesTextId2 = 2131362174;
        AppCompatImageView savedFilesText2 = (AppCompatImageView) ViewBindings.findChildViewById(xmlRoot, savedFilesTextId2);
        if (savedFilesText2 == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(xmlRoot.getResources().getResourceName(savedFilesTextId2)));
        }

        int savedFilesTextId3 = 2131362175;
        AppCompatImageView savedFilesText3 = (AppCompatImageView) ViewBindings.findChildViewById(xmlRoot, savedFilesTextId3);
        if (savedFilesText3 == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(xmlRoot.getResources().getResourceName(savedFilesTextId3)));
        }

        int headerTitleId = 2131362243;
        LinearLayout headerTitle = (LinearLayout) ViewBindings.findChildViewById(xmlRoot, headerTitleId);
        if (headerTitle == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(xmlRoot.getResources().getResourceName(headerTitleId)));
        }

        int usedSpaceTextId = 2131362657;
        AppCompatTextView usedSpaceText = (AppCompatTextView) ViewBindings.findChildViewById(xmlRoot, usedSpaceTextId);
        if (usedSpaceText == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(xmlRoot.getResources().getResourceName(usedSpaceTextId)));
        }

        int savedFilesCountTextId = 2131362640;
        AppCompatTextView savedFilesCountText = (AppCompatTextView) ViewBindings.findChildViewById(xmlRoot, savedFilesCountTextId);
        if (savedFilesCountText == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(xmlRoot.getResources().getResourceName(savedFilesCountTextId)));
        }

        int savedFilesOneMonthTextId = 2131362660;
        AppCompatTextView savedFilesOneMonthText = (AppCompatTextView) ViewBindings.findChildViewById(xmlRoot, savedFilesOneMonthTextId);
        if (savedFilesOneMonthText == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(xmlRoot.getResources().getResourceName(savedFilesOneMonthTextId)));
        }

        int deleteOneMonthTextId = 2131362662;
        AppCompatTextView deleteOneMonthText = (AppCompatTextView) ViewBindings.findChildViewById(xmlRoot, deleteOneMonthTextId);
        if (deleteOneMonthText == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(xmlRoot.getResources().getResourceName(deleteOneMonthTextId)));
        }

        int savedFilesUnusedOneWeekTextId = 2131362663;
        AppCompatTextView savedFilesUnusedOneWeekText = (AppCompatTextView) ViewBindings.findChildViewById(xmlRoot, savedFilesUnusedOneWeekTextId);
        if (savedFilesUnusedOneWeekText == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(xmlRoot.getResources().getResourceName(savedFilesUnusedOneWeekTextId)));
        }

        int deleteUnusedOneWeekTextId = 2131362664;
        AppCompatTextView deleteUnusedOneWeekText = (AppCompatTextView) ViewBindings.findChildViewById(xmlRoot, deleteUnusedOneWeekTextId);
        if (deleteUnusedOneWeekText == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(xmlRoot.getResources().getResourceName(deleteUnusedOneWeekTextId)));
        }

        int videosCountTextId = 2131362670;
        AppCompatTextView videosCountText = (AppCompatTextView) ViewBindings.findChildViewById(xmlRoot, videosCountTextId);
        if (videosCountText == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(xmlRoot.getResources().getResourceName(videosCountTextId)));
        }

        int unusedOneMonthTextId = 2131362646;
        AppCompatTextView unusedOneMonthText = (AppCompatTextView) ViewBindings.findChildViewById(xmlRoot, unusedOneMonthTextId);
        if (unusedOneMonthText == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(xmlRoot.getResources().getResourceName(unusedOneMonthTextId)));
        }

        int calendarIconTextId = 2131362676;
        AppCompatTextView calendarIconText = (AppCompatTextView) ViewBindings.findChildViewById(xmlRoot, calendarIconTextId);
        if (calendarIconText == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(xmlRoot.getResources().getResourceName(calendarIconTextId)));
        }

        int usedSpaceValueTextId = 2131362678;
        AppCompatTextView usedSpaceValueText = (AppCompatTextView) ViewBindings.findChildViewById(xmlRoot, usedSpaceValueTextId);
        if (usedSpaceValueText == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(xmlRoot.getResources().getResourceName(usedSpaceValueTextId)));
        }

        int savedFilesLabelTextId = 2131362679;
        AppCompatTextView savedFilesLabelText = (AppCompatTextView) ViewBindings.findChildViewById(xmlRoot, savedFilesLabelTextId);
        if (savedFilesLabelText == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(xmlRoot.getResources().getResourceName(savedFilesLabelTextId)));
        }

        int unusedLabelTextId = 2131362651;
        AppCompatTextView unusedLabelText = (AppCompatTextView) ViewBindings.findChildViewById(xmlRoot, unusedLabelTextId);
        if (unusedLabelText == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(xmlRoot.getResources().getResourceName(unusedLabelTextId)));
        }

        int clearOfflineTextId = 2131362680;
        AppCompatTextView clearOfflineText = (AppCompatTextView) ViewBindings.findChildViewById(xmlRoot, clearOfflineTextId);
        if (clearOfflineText == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(xmlRoot.getResources().getResourceName(clearOfflineTextId)));
        }

        int clearOfflineOneMonthTextId = 2131362681;
        AppCompatTextView clearOfflineOneMonthText = (AppCompatTextView) ViewBindings.findChildViewById(xmlRoot, clearOfflineOneMonthTextId);
        if (clearOfflineOneMonthText == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(xmlRoot.getResources().getResourceName(clearOfflineOneMonthTextId)));
        }

        int clearOfflineUnusedOneWeekTextId = 2131362682;
        AppCompatTextView clearOfflineUnusedOneWeekText = (AppCompatTextView) ViewBindings.findChildViewById(xmlRoot, clearOfflineUnusedOneWeekTextId);
        if (clearOfflineUnusedOneWeekText == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(xmlRoot.getResources().getResourceName(clearOfflineUnusedOneWeekTextId)));
        }

        this.binding = new StorageDialogBinding(
                (LinearLayout) xmlRoot,
                saveFilesBtn,
                saveFilesText,
                savedFilesText2,
                savedFilesText3,
                usedSpaceText,
                savedFilesCountText,
                savedFilesOneMonthText,
                deleteOneMonthText,
                savedFilesUnusedOneWeekText,
                deleteUnusedOneWeekText,
                videosCountText,
                unusedOneMonthText,
                calendarIconText,
                usedSpaceValueText,
                savedFilesLabelText,
                unusedLabelText,
                clearOfflineText,
                clearOfflineOneMonthText,
                clearOfflineUnusedOneWeekText
        );

        // The decor view's layout direction is copied so that right-to-left locales lay out the
        // sheet the same way as the host activity.
        int layoutDirection = this.requireActivity().getWindow().getDecorView().getLayoutDirection();
        StorageDialogBinding binding2 = this.binding;
        binding2.root.setBackgroundResource(2131231545);
        binding2.root.setLayoutDirection(layoutDirection);
        return this.binding.root;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.mediaManager = MediaManager.getInstance(this.requireContext());
        // ACTION_NONE makes the close button only dismiss the dialog.
        this.binding.closeButton.setOnClickListener(new OptionClickListener(this, ACTION_NONE));
        this.binding.deleteWeekIcon.setOnClickListener(new OptionClickListener(this, 1));
        this.binding.deleteMonthIcon.setOnClickListener(new OptionClickListener(this, 2));
        this.binding.deleteAllIcon.setOnClickListener(new OptionClickListener(this, 3));

        Bundle args = this.requireArguments();
        // The id of the media now playing, if any. Deleting it is deferred rather than done at
        // once.
        this.currentMediaId = args.getString("current_playing_media_id");

        String value = DrmUtils.getLocalizedString(this.requireContext(), 2131952011, "CLEAR_OFFLINE_VIDEOS");
        this.binding.title.setText(value);

        value = DrmUtils.getLocalizedString(this.requireContext(), 2131952024, "MANAGE_YOUR_SAVED_VIDEO_FILES");
        this.binding.subtitle.setText(value);

        value = DrmUtils.getLocalizedString(this.requireContext(), 2131952014, "DELETE_VIDEOS_UNUSED_FROM_LAST_7_DAYS");
        this.binding.deleteWeekLabel.setText(value);

        value = DrmUtils.getLocalizedString(this.requireContext(), 2131952041, "SAVED_FILES");
        this.binding.savedFilesLabel.setText(value);

        value = DrmUtils.getLocalizedString(this.requireContext(), 2131952049, "USED_SPACE");
        this.binding.usedSpaceLabel.setText(value);

        value = DrmUtils.getLocalizedString(this.requireContext(), 2131952015, "DELETE_VIDEOS_UNUSED_FROM_LAST_ONE_MONTH");
        this.binding.deleteMonthLabel.setText(value);

        value = DrmUtils.getLocalizedString(this.requireContext(), 2131952013, "DELETE_ALL_SAVED_VIDEOS");
        this.binding.deleteAllLabel.setText(value);

        // The storage figures are filled in later by the query result through the listener; until
        // then usage stays null.
        this.mediaManager.query(new DownloadQuery(15), new ViewListener(this, 13));
    }

    /**
     * Removes the given media. The currently playing item is taken out of the list and instead
     * recorded in deletion_entry and scheduled for background deletion. Note that this changes the
     * caller's list.
     */
    public final void deleteMedia(ArrayList mediaIds) {
        String currentMediaId = this.currentMediaId;
        // The playing item must not be removed under the player, so its deletion is queued until
        // later.
        if (currentMediaId != null && mediaIds.contains(currentMediaId)) {
            mediaIds.remove(this.currentMediaId);
            DownloadDatabase database = DownloadDatabase.getInstance(this.requireContext());
            String mediaId = this.currentMediaId;
            ContentValues values = new ContentValues();
            values.put("mediaId", mediaId);
            values.put("canDelete", 1);
            if (!database.insertRow("deletion_entry", values)) {
                char[] hexDigits = PlayerUtils.HEX_DIGITS;
            }

            LinkedHashSet uris = new LinkedHashSet();
            Set contentUriTriggers;
            // Content URI triggers are only supported from API 24; older devices use the alternate
            // set.
            if (Build.VERSION.SDK_INT >= 24) {
                contentUriTriggers = new LinkedHashSet(uris);
            } else {
                contentUriTriggers = Collections.emptySet();
            }

            // No constraints (network type 1 is the first NetworkType, NOT_REQUIRED): the worker may
            // run on any network and battery state.
            Constraints constraints = new Constraints(androidx.work.NetworkType.NOT_REQUIRED, false, false, false, false, -1L, -1L, contentUriTriggers);
            Data inputData = new Data.Builder().putString("media_id", mediaId).build();

            OneTimeWorkRequest.Builder workRequestBuilder = new OneTimeWorkRequest.Builder(DeleteOfflineMediaWorker.class);
            String[] tagParts = new String[]{mediaId};
            // Tagging each request per media id ("deletingSavedMedia_<id>") lets the work for one
            // item be found or cancelled on its own.
            workRequestBuilder.addTag(String.format("deletingSavedMedia_%s", (Object[]) tagParts));
            workRequestBuilder.setConstraints(constraints);
            workRequestBuilder.setInputData(inputData);

            TimeUnit timeUnit = TimeUnit.MINUTES;
            // Sets two 30-minute durations on the request, presumably the initial delay and the
            // backoff, giving playback time to finish.
            // (The second is keepResultsForAtLeast: the finished deletion's result is kept 30 minutes.)
            OneTimeWorkRequest.Builder timedWorkRequestBuilder = workRequestBuilder.setInitialDelay(30L, timeUnit);
            OneTimeWorkRequest.Builder backoffWorkRequestBuilder = timedWorkRequestBuilder.keepResultsForAtLeast(30L, timeUnit);
            OneTimeWorkRequest workRequest = backoffWorkRequestBuilder.build();

            WorkManager.getInstance(this.requireContext()).enqueue(Collections.singletonList(workRequest));
        }

        int size = mediaIds.size();
        MediaManager mediaManager = this.mediaManager;
        mediaManager.remove((String[]) mediaIds.toArray(new String[size]));

        // Deleted ids are dropped from the selection, then the figures are rebuilt from copies of
        // both lists, because refreshStorage clears and refills these fields.
        this.selectedMediaIds.removeAll(mediaIds);
        ArrayList remainingIds = new ArrayList(this.selectedMediaIds);
        ArrayList excludedIds = new ArrayList(this.excludedMediaIds);
        this.refreshStorage(remainingIds, excludedIds);
    }

    /**
     * Rebuilds usage from the given ids and downloaded assets. Ids that already have a pending
     * deletion entry are excluded, so deferred items no longer count.
     */
    public final void refreshStorage(ArrayList ids, List videos) {
        Collection deletionEntries = DownloadDatabase.getInstance(this.requireContext()).getDeletionEntries();
        ids.removeAll(deletionEntries);

        this.selectedMediaIds.clear();
        this.selectedMediaIds.addAll(ids);
        this.excludedMediaIds.clear();
        this.excludedMediaIds.addAll(videos);

        MediaManager mediaManager = this.mediaManager;
        // An empty selection gives "in ()", which matches no rows, so no last-played dates are
        // found.
        String[] idArray = (String[]) this.selectedMediaIds.toArray(new String[0]);
        mediaManager.guard.check();

        DownloadDatabase database = DownloadDatabase.getInstance(mediaManager.context);
        SQLiteDatabase sQLiteDatabase = database.dbHelper.getReadableDatabase();

        StringBuilder builder = new StringBuilder();
        int i = 0;
        // Ids are joined with commas into the IN list; no comma follows the last one.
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
            while (cursor.moveToNext()) {
                int index1 = cursor.getColumnIndexOrThrow("last_played_at");
                String lastPlayedAt = cursor.getString(index1);
                int mediaIdIndex = cursor.getColumnIndexOrThrow("mediaId");
                String mediaId = cursor.getString(mediaIdIndex);

                // A timestamp that cannot be parsed is stored as a null date, and that item is
                // then treated as never played.
                String pattern = "yyyy-MM-dd HH:mm:ss";
                SimpleDateFormat sdf1 = new SimpleDateFormat(pattern, Locale.getDefault());
                Date date;
                try {
                    date = sdf1.parse(lastPlayedAt);
                } catch (ParseException e) {
                    Log.getStackTraceString(e);
                    char[] hexDigits = PlayerUtils.HEX_DIGITS;
                    date = null;
                }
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
            // Only assets whose id is in the selection are counted.
            if (!this.selectedMediaIds.contains(drm.mediaId)) continue;

            DrmConfig drmInfo = asset.media;
            Date lastPlayed = (Date) storageUsage.lastPlayedDates.get(drmInfo.mediaId);
            String id = drmInfo.mediaId;
            long bytes = asset.sizeBytes;

            // Items with no last-played date count toward the total but never toward the week or
            // month buckets.
            if (lastPlayed != null) {
                Calendar cal = Calendar.getInstance();
                String pattern = "yyyy-MM-dd HH:mm:ss";
                SimpleDateFormat sdf2 = new SimpleDateFormat(pattern, Locale.getDefault());
                Date currentParsed;
                try {
                    // The current time is passed through format and parse so that both dates share
                    // the same second precision and time zone handling.
                    currentParsed = sdf2.parse(sdf2.format(cal.getTime()));
                } catch (ParseException e) {
                    Log.getStackTraceString(e);
                    char[] hexDigits = PlayerUtils.HEX_DIGITS;
                    currentParsed = null;
                }

                long diffDays;
                if (currentParsed != null) {
                    long time1 = lastPlayed.getTime();
                    long time2 = currentParsed.getTime();
                    long diff = time2 - time1;
                    long seconds = diff / 1000;
                    long minutes = seconds / 60;
                    long hours = minutes / 60;
                    // Whole days, truncated toward zero. Example: 8 days and 23 hours gives 8.
                    diffDays = hours / 24;
                } else {
                    // An unparsable current time pushes the item into both unused buckets.
                    diffDays = Integer.MAX_VALUE;
                }

                // Strictly more than 7 or 30 days. The buckets overlap, so anything over 30 days
                // is in both.
                if (diffDays > 7L) {
                    storageUsage.unusedWeekBytes += bytes;
                    storageUsage.unusedLastWeek.add(id);
                }

                if (diffDays > 30L) {
                    storageUsage.unusedMonthBytes += bytes;
                    storageUsage.unusedLastMonth.add(id);
                }
            }

            storageUsage.totalBytes += bytes;
            storageUsage.videos.add(id);
        }

        StorageDialogBinding binding2 = this.binding;
        binding2.deleteWeekSize.setText(StorageUsage.formatSize(this.usage.unusedWeekBytes));
        binding2.deleteMonthSize.setText(StorageUsage.formatSize(this.usage.unusedMonthBytes));
        binding2.deleteAllSize.setText(StorageUsage.formatSize(this.usage.totalBytes));
        binding2.usedSpaceValue.setText(StorageUsage.formatSize(this.usage.totalBytes));

        Context ctx = this.requireContext();
        String fallbackVideo = ctx.getString(2131952050);
        String videoText = ErrorOverrides.getInstance(ctx).get("VIDEO", fallbackVideo);

        ctx = this.requireContext();
        String fallbackVideos = ctx.getString(2131952053);
        String videosText = ErrorOverrides.getInstance(ctx).get("VIDEOS", fallbackVideos);

        binding2.savedFilesCount.setText(String.format("%s", this.usage.videos.size()));
        // Uses the plural text for every count except 1, so 0 also reads as plural.
        binding2.deleteWeekCount.setText(String.format("%s %s", this.usage.unusedLastWeek.size(), this.usage.unusedLastWeek.size() != 1 ? videosText : videoText));
        binding2.deleteMonthCount.setText(String.format("%s %s", this.usage.unusedLastMonth.size(), this.usage.unusedLastMonth.size() != 1 ? videosText : videoText));
        binding2.deleteAllCount.setText(String.format("%s %s", this.usage.videos.size(), this.usage.videos.size() != 1 ? videosText : videoText));
    }
}
