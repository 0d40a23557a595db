/*
 * Seeds four downloads in different media3 states through SavedDownloads and checks how
 * MediaManager reports them: the status number each state maps to, filtering by status and by
 * media id, and stop and resume through VdoDownloadService. Query results and listener events
 * arrive asynchronously, so each check runs the main looper through SavedDownloads.waitFor. The
 * stopped download points at the local platform's manifest, so resuming it can reach completion.
 * The others point at port 9 on localhost.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import androidx.media3.exoplayer.offline.Download;

import com.ralronia.aegis.offline.exoplayer.VdoDownloadService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

import app.download.state.DownloadStateEvent;
import app.gesture.SavedDownloads;
import app.offline.DownloadEventListener;
import app.request.DownloadQuery;
import platform.VideoPlatformServer;

/** The download manager's rules: the status mapping and the query mask, stop and resume. */
@RunWith(RobolectricTestRunner.class)
public class MediaManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Filled by Recorder and read by the waits in stopsAndResumesADownload.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void seed() throws Exception {
        // The server starts first; the stopped download's manifest is built from its PROPERTY
        // system property, and reset then clears the singletons left by any earlier test.
        VideoPlatformServer.start();
        SavedDownloads.reset();
        SavedDownloads.seed(context, "queued", "Q", Download.STATE_QUEUED);
        SavedDownloads.seed(context, "stopped", "S", Download.STATE_STOPPED,
                System.getProperty(VideoPlatformServer.PROPERTY) + "/media/" + VideoPlatformServer.VIDEO_ID + "/manifest.mpd");
        SavedDownloads.seed(context, "done", "C", Download.STATE_COMPLETED);
        SavedDownloads.seed(context, "failed", "F", Download.STATE_FAILED);
    }

    @Test
    public void mapsTheStatesAndQueriesByStatusAndId() {
        MediaManager manager = MediaManager.getInstance(context);
        // The unfiltered query returns all four. Sorted by id, completed maps to 5, failed to 6,
        // queued to 2 and stopped to 4.
        assertEquals("[done 5, failed 6, queued 2, stopped 4]", query(manager, new DownloadQuery(15)));
        // setStatus(4, 5) keeps only the stopped and completed downloads.
        assertEquals("[done 5, stopped 4]", query(manager, new DownloadQuery(15).setStatus(4, 5)));
        // An id that matches no download adds nothing, so only failed comes back.
        assertEquals("[failed 6]", query(manager, new DownloadQuery(15).setMediaId("failed", "nothing")));
    }

    @Test
    public void stopsAndResumesADownload() {
        MediaManager manager = MediaManager.getInstance(context);
        manager.addListener(new Recorder());
        // The service is created but not started; each manager call asks for it by intent, and
        // deliver runs that intent.
        ServiceController<VdoDownloadService> service = Robolectric.buildService(VdoDownloadService.class).create();
        manager.stop("queued");
        deliver(service);
        // Stopping the queued download must produce a changed event with status 4, the same number
        // the stopped seed maps to.
        assertTrue(events.toString(), SavedDownloads.waitFor(() -> events.contains("changed queued 4")));
        manager.resume("stopped");
        deliver(service);
        assertTrue(events.toString(), SavedDownloads.waitFor(() -> events.contains("completed stopped")));
    }

    private void deliver(ServiceController<VdoDownloadService> service) {
        // Robolectric records startService calls instead of running them; this takes the next
        // recorded intent and passes it to onStartCommand.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        service.withIntent(intent).startCommand(0, 1);
    }

    private static String query(MediaManager manager, DownloadQuery query) {
        // Results come back through an asynchronous callback, so this waits until at least one
        // arrives, and an empty result fails the assertion once the wait runs out. Sorting makes
        // the string independent of the index's order.
        List<String> result = new ArrayList<>();
        manager.query(query, list -> {
            for (DownloadStateEvent state : list) {
                result.add(state.mediaInfo.mediaId + " " + state.status);
            }
        });
        assertTrue(SavedDownloads.waitFor(() -> !result.isEmpty()));
        result.sort(null);
        return result.toString();
    }

    /**
     * Turns each listener call into a short string in events; completed and deleted calls carry no
     * status.
     */
    private final class Recorder implements DownloadEventListener {
        public void onQueued(String mediaId, DownloadStateEvent state) {
            events.add("queued " + mediaId + " " + state.status);
        }

        public void onChanged(String mediaId, DownloadStateEvent state) {
            events.add("changed " + mediaId + " " + state.status);
        }

        public void onCompleted(String mediaId, DownloadStateEvent state) {
            events.add("completed " + mediaId);
        }

        public void onFailed(String mediaId, DownloadStateEvent state) {
            events.add("failed " + mediaId + " " + state.status);
        }

        public void onDeleted(String mediaId) {
            events.add("deleted " + mediaId);
        }
    }
}
