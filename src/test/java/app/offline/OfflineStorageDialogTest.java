/*
 * Checks OfflineStorageDialog's delete-all on two completed downloads seeded by SavedDownloads,
 * one of them named as the media currently playing. Delete-all must at once remove the other
 * download's poster and index entry, keep the playing one and record one deletion entry. It must
 * also leave a tagged WorkManager job. Once the test driver marks that job's initial delay as met,
 * the job deletes the playing media and clears the entry. A second test checks how
 * StorageUsage.formatSize picks its unit.
 */
package app.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.media3.exoplayer.offline.Download;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import app.download.DownloadDatabase;
import app.gesture.DownloadUtils;
import app.gesture.SavedDownloads;

/** The storage sheet: DELETE ALL removes the saved media at once, the one playing through DeleteOfflineMediaWorker. */
@RunWith(RobolectricTestRunner.class)
public class OfflineStorageDialogTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void seed() throws Exception {
        // The test WorkManager is set up before the dialog can enqueue anything, so delayed work
        // waits for the test driver.
        WorkManagerTestInitHelper.initializeTestWorkManager(context);
        SavedDownloads.reset();
        SavedDownloads.seed(context, "demo0001", "Demo lesson", Download.STATE_COMPLETED);
        SavedDownloads.seed(context, "demo0002", "Second demo lesson", Download.STATE_COMPLETED);
    }

    @Test
    public void deletesTheSavedMediaAndThePlayingOneLater() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        OfflineStorageDialog dialog = new OfflineStorageDialog();
        Bundle args = new Bundle();
        args.putString("current_playing_media_id", "demo0001");
        dialog.setArguments(args);
        dialog.show(activity.getSupportFragmentManager(), "storage");
        // usage is set once the dialog has measured storage; only then does the count show both
        // downloads.
        assertTrue(SavedDownloads.waitFor(() -> dialog.usage != null));
        assertEquals("2", dialog.binding.savedFilesCount.getText().toString());

        dialog.binding.deleteAllIcon.performClick();
        // The non-playing download must lose both its poster and its entry in the engine's index.
        assertTrue(SavedDownloads.waitFor(() -> !poster("demo0002").exists() && !saved("demo0002")));
        assertTrue(poster("demo0001").exists());
        // The playing media stays on disk, with one deletion entry recording it until the worker
        // runs.
        assertEquals(1, DownloadDatabase.getInstance(context).getDeletionEntries().size());

        List<WorkInfo> work = WorkManager.getInstance(context).getWorkInfosByTag("deletingSavedMedia_demo0001").get();
        // The job is found by a tag that ends in the media id, and marking its delay as met runs
        // it without waiting.
        WorkManagerTestInitHelper.getTestDriver(context).setInitialDelayMet(work.get(0).getId());
        assertTrue(SavedDownloads.waitFor(() -> !poster("demo0001").exists() && !saved("demo0001")));
        assertEquals(WorkInfo.State.SUCCEEDED, WorkManager.getInstance(context).getWorkInfoById(work.get(0).getId()).get().getState());
        assertTrue(DownloadDatabase.getInstance(context).getDeletionEntries().isEmpty());
    }

    @Test
    public void showsSizesInTheLargestWholeUnit() {
        // 600 << 20 bytes is 600 × 2^20 and shows as 600.0 MB. 1,600,000,000 bytes divided by 2^30
        // is about 1.49, which rounds to 1.5 GB.
        assertEquals("600.0 MB", StorageUsage.formatSize(600L << 20));
        assertEquals("1.5 GB", StorageUsage.formatSize(1_600_000_000L));
    }

    private File poster(String mediaId) {
        // The same path SavedDownloads.seed writes the poster to.
        return new File(DownloadUtils.getDownloadDir(context), "posters/" + mediaId + ".png");
    }

    private boolean saved(String mediaId) {
        // True while the engine's download index still holds the id; an IOException fails the
        // test.
        try {
            return DownloadUtils.getDownloader(context).getDownloadIndex().getDownload(mediaId) != null;
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
