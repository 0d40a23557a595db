/*
 * Runs saving a video offline end to end under Robolectric. A player fragment hosts the option
 * selector dialog, which loads track choices from the local platform server. Clicking its download
 * button starts a service intent, and the test hands that intent to a download service it builds
 * itself. A Recorder on the media manager appends every download callback to the shared events
 * list, which the first test polls until completion before it checks the download index and a
 * posted notification. The second test passes a spec whose dash entry is empty straight to a task
 * runnable and expects exactly one error on the options callback.
 */
package app.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.media3.exoplayer.offline.Download;

import com.ralronia.aegis.offline.exoplayer.VdoDownloadService;
import com.ralronia.aegis.ui.view.VdoPlayerUIFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.download.PlaybackProxy;
import app.download.session.PlayerConfigParser;
import app.download.state.DownloadItem;
import app.download.state.DownloadStateEvent;
import app.downloadstatus.OptionsCallback;
import app.gesture.DownloadUtils;
import app.gesture.SavedDownloads;
import device.WidevineStandIn;
import app.media.MediaManager;
import app.model.PlayerError;
import app.text.PlayerUtils;
import platform.VideoPlatformServer;

/** Save offline from the player: the options sheet fetches the tracks, DOWNLOAD runs it in the download service. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidevineStandIn.class)
public class SaveOfflineTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Filled by Recorder. The completion wait prints it as its failure message, so a timeout shows
     * every event seen.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void start() throws Exception {
        // Each test needs the platform server running, and SavedDownloads is reset so download
        // state from an earlier test does not carry over.
        VideoPlatformServer.start();
        SavedDownloads.reset();
    }

    @Test
    public void downloadsTheChosenTracksToCompletion() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        VdoPlayerUIFragment player = new VdoPlayerUIFragment();
        activity.getSupportFragmentManager().beginTransaction().add(player, "player").commitNow();
        // The radio group gets children only once the track options arrive from the server, so the
        // wait below polls for its first child.
        OptionSelectorDialog options = new OptionSelectorDialog("otp-1", PlayerUtils.encodeVideoIdToken(VideoPlatformServer.VIDEO_ID), null, player.castSessionListener);
        options.show(activity.getSupportFragmentManager(), "options");
        assertTrue(SavedDownloads.waitFor(() -> options.binding != null && options.binding.radioGroup.getChildCount() > 0));
        // The listener is added before the click, so every event of this download, from queued
        // onward, reaches events.
        MediaManager.getInstance(context).addListener(new Recorder());

        options.binding.downloadButton.performClick();
        Intent[] add = new Intent[1];
        // The click only records a started service, which Robolectric does not run. The test polls
        // the shadow application for that intent and stores it in a one-slot array, because a
        // lambda cannot assign a local variable.
        assertTrue(SavedDownloads.waitFor(() -> (add[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null));
        // Building the service with the captured intent and starting it is what actually runs the
        // download.
        Robolectric.buildService(VdoDownloadService.class, add[0]).create().startCommand(0, 1);

        assertTrue(events.toString(), SavedDownloads.waitFor(() -> events.contains("completed demo0001")));
        Download download = DownloadUtils.getDownloader(context).getDownloadIndex().getDownload("demo0001");
        // The index must show the item as completed with some bytes written, not just the listener
        // event.
        assertEquals(Download.STATE_COMPLETED, download.state);
        assertTrue(download.getBytesDownloaded() > 0);
        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        assertNotNull(shadowOf(notifications).getNotification(2));
    }

    @Test
    public void aDashEntryWithoutAManifestReportsAnError() throws Exception {
        // The proxy is wired by hand rather than through the dialog: context, a main-thread
        // handler, the spec and its parser.
        PlaybackProxy proxy = new PlaybackProxy();
        proxy.context = context;
        proxy.mainHandler = new Handler(Looper.getMainLooper());
        // A dash object with no manifest in it is the case under test.
        proxy.spec = "{\"dash\":{}}";
        proxy.specParser = new PlayerConfigParser(proxy.spec);
        List<PlayerError> errors = new ArrayList<>();
        // Only the failure path records anything, so a call to onOptionsReceived would leave
        // errors empty and fail the size check.
        proxy.currentSession = new OptionsCallback() {
            public void onOptionsReceived(DownloadItem options) {
            }

            public void onOptionsNotReceived(PlayerError error) {
                errors.add(error);
            }
        };
        // The task runs synchronously on the test thread, but its callback goes through the main
        // handler. The main looper is therefore idled before the errors are checked.
        new app.dispatch.TaskRunnable(18, proxy, "dash").run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, errors.size());
        assertEquals(3106, errors.get(0).code);
        proxy.release();
    }

    /**
     * Turns each callback into a "verb mediaId" string. Failures also carry the reason and its
     * description, so a failing wait explains itself.
     */
    private final class Recorder implements DownloadEventListener {
        public void onQueued(String mediaId, DownloadStateEvent state) {
            events.add("queued " + mediaId);
        }

        public void onChanged(String mediaId, DownloadStateEvent state) {
            events.add("changed " + mediaId);
        }

        public void onCompleted(String mediaId, DownloadStateEvent state) {
            events.add("completed " + mediaId);
        }

        public void onFailed(String mediaId, DownloadStateEvent state) {
            events.add("failed " + mediaId + " " + state.reason + " " + state.reasonDescription);
        }

        public void onDeleted(String mediaId) {
            events.add("deleted " + mediaId);
        }
    }
}
