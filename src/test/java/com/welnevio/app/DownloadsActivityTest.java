/*
 * Seeds one completed saved download and opens DownloadsActivity with user id and token extras, as
 * bridgePlugin does. One test checks that destroying the screen removes it from MediaManager's
 * listeners. The other checks the list row, the Intent started by the dialog's play button, and
 * the removal of the download from both the list and the download index after the dialog's other
 * button.
 */
package com.welnevio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.media3.exoplayer.offline.Download;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.gesture.DownloadUtils;
import app.gesture.SavedDownloads;
import app.media.MediaManager;
import app.player2.PlaybackInfo;

/** The downloads screen as bridgePlugin.launchDownloadActivity opens it, over a saved download. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void seed() throws Exception {
        // The saved downloads are reset and one is seeded before each test, so every test starts
        // with exactly one completed download, demo0001.
        SavedDownloads.reset();
        SavedDownloads.seed(context, "demo0001", "Demo lesson", Download.STATE_COMPLETED);
    }

    @Test
    public void theClosedScreenLeavesTheSharedManager() {
        // This Intent carries no action, whereas the next test uses the action bridgePlugin sends;
        // both reach the screen through setClass.
        Intent intent = new Intent().setClass(context, DownloadsActivity.class).putExtra("currentuserid", "7").putExtra("token", "tok");
        ActivityController<DownloadsActivity> screen = Robolectric.buildActivity(DownloadsActivity.class, intent).setup();
        screen.destroy();
        // The screen joins the shared manager's listeners while it is open, and it must be gone
        // after destroy, or the manager would keep a reference to a dead activity.
        assertFalse(MediaManager.getInstance(context).listeners.contains(screen.get()));
    }

    @Test
    public void listsPlaysAndDeletesASavedVideo() throws Exception {
        Intent intent = new Intent("com.welnevio.app.action.Download_ACTIVITY").setClass(context, DownloadsActivity.class)
                .putExtra("currentuserid", "7").putExtra("token", "tok");
        DownloadsActivity activity = Robolectric.buildActivity(DownloadsActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.downloads_list);
        // Rows are filled in asynchronously, so the list is polled until the single row appears.
        assertTrue(SavedDownloads.waitFor(() -> list.getChildCount() == 1));
        View row = list.getChildAt(0);
        assertEquals("Demo lesson", ((TextView) row.findViewById(R.id.vdo_title)).getText().toString());
        // The duration reads two-digit minutes and seconds.
        assertEquals("00:02", ((TextView) row.findViewById(R.id.vdo_duration)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.poster)).getDrawable());

        // A tap on the row opens an AlertDialog, and its positive button starts playback.
        row.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets posted click handling run before the started Intent is read.
        ShadowLooper.idleMainLooper();
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("downloaded_activity", play.getStringExtra("launchedfrom"));
        assertEquals("Demo lesson", play.getStringExtra("EXTRA_VDO_Title"));
        assertEquals("tok", play.getStringExtra("token"));
        // The download id demo0001 travels to the player as the drmKey of the PlaybackInfo extra.
        assertEquals("demo0001", ((PlaybackInfo) play.getParcelableExtra(DownloadsActivity.EXTRA_VDO_PARAMS)).drmKey);

        // The same row's dialog, answered with the negative button, deletes the download.
        row.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Deletion is asynchronous, so both the list and the download index are polled.
        assertTrue(SavedDownloads.waitFor(() -> list.getChildCount() == 0));
        assertTrue(SavedDownloads.waitFor(() -> {
            try {
                return DownloadUtils.getDownloader(context).getDownloadIndex().getDownload("demo0001") == null;
            } catch (java.io.IOException e) {
                // The lambda cannot throw a checked IOException, so it is wrapped to fail the
                // test.
                throw new AssertionError(e);
            }
        }));
    }
}
