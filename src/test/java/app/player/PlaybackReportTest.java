/*
 * Checks that playing two items on PlaybackManager's shared player posts one metrics session per
 * item to the local platform server. Each item's tracked session is seeded into the
 * PlayerConfigParser cache under a (mediaId, false) key, and the reporter's session is expected to
 * follow the current item. Moving on to the next item sends the first item's report, and releasing
 * the manager sends the second's. The helpers keep only posts to the exact /api/v2/ path, reduce
 * event lists to play, pause and stop, and advance the main looper until a condition holds.
 */
package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Pair;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.work.testing.WorkManagerTestInitHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.download.DownloadDatabase;
import app.download.session.PlayerConfigParser;
import drm.DrmUtils;
import platform.VideoPlatformServer;
import player.PlaybackManager;
import session.TrackedSession;

/** The playback report: the shared player's reporter records the item's events and sends the session with its final report. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackReportTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aPlayedItemsReportReachesTheMetricsServer() throws Exception {
        VideoPlatformServer platform = VideoPlatformServer.start();
        // WorkManager is set up for tests, and the static database instance and session-id list
        // are cleared so state left by other tests does not leak in.
        WorkManagerTestInitHelper.initializeTestWorkManager(context);
        DownloadDatabase.instance = null;
        PlaybackManager.sessionIds.clear();
        // The server keeps earlier posts, so the count taken now marks where this test's two
        // sessions begin in the list.
        int before = sessions(platform).size();
        TrackedSession first = session("demo0001");
        TrackedSession second = session("demo0002");
        PlaybackManager manager = new PlaybackManager(context);
        // "view" is added after the manager is built and is released under the same id at the end.
        PlaybackManager.sessionIds.add("view");
        Player player = manager.player;
        player.setMediaItems(List.of(item("demo0001"), item("demo0002")));
        player.prepare();
        player.play();
        // Once the player is ready, the reporter must hold the first item's seeded session.
        idleUntil(() -> player.getPlaybackState() == Player.STATE_READY);
        assertEquals(first, manager.reporter.session);
        player.pause();
        // the next item ends the first one's session: its report goes out
        player.seekToNextMediaItem();
        // The wait needs both the switch to the second session and isReady, not just the session
        // change.
        idleUntil(() -> manager.reporter.session == second && manager.reporter.isReady);
        manager.release(context, "view");
        // Releasing the manager is what sends the second report; the wait continues until both
        // reports have arrived.
        idleUntil(() -> sessions(platform).size() >= before + 2);

        JSONObject firstReport = null, lastReport = null;
        // The two posts can arrive in either order. Each one is sorted by embedInfo.playbackInfo:
        // "pi-demo0001" marks the first item's report, and any other value marks the last.
        for (VideoPlatformServer.Received r : sessions(platform).subList(before, before + 2)) {
            JSONObject report = new JSONObject(r.body);
            if (report.getJSONObject("embedInfo").getString("playbackInfo").equals("pi-demo0001")) {
                firstReport = report;
            } else {
                lastReport = report;
            }
        }
        // The first item saw play and then pause. The second item was never played on its own, so
        // it only stops on release.
        assertEquals(List.of("play", "pause"), names(firstReport.getJSONArray("events")));
        assertEquals(List.of("stop"), names(lastReport.getJSONArray("events")));
        // tech is a JSON string nested inside the report, so it is parsed a second time.
        JSONObject tech = new JSONObject(lastReport.getString("tech"));
        // paused after it was ready: st 2; the quality is "" without a video format
        assertEquals(2, tech.getInt("st"));
        assertEquals("", tech.getString("qp"));
        // Only the presence of these keys is checked, not their values.
        for (String key : new String[]{"t", "pt", "bl", "tp", "tc", "vo", "ib", "is", "bw", "fs", "isInView", "qb", "cc"}) {
            assertTrue(key, tech.has(key));
        }
    }

    private TrackedSession session(String mediaId) throws Exception {
        // The playbackInfo is "pi-" plus the media id, which is the value the report loop matches
        // on.
        TrackedSession session = DrmUtils.createTrackedSession(context, mediaId, "pi-" + mediaId, "otp", false, "device", "player", false);
        ((ConcurrentHashMap) PlayerConfigParser.getInstance().source).put(new Pair<>(mediaId, false), session);
        return session;
    }

    private MediaItem item(String mediaId) throws Exception {
        // Both items play the same short WAV, using the origin returned by
        // VideoPlatformServer.start().
        return new MediaItem.Builder().setMediaId(mediaId).setUri(VideoPlatformServer.start().origin() + "/media/tone.wav").build();
    }

    /** the metrics sessions (not the feedback posts beside them) */
    private static List<VideoPlatformServer.Received> sessions(VideoPlatformServer platform) {
        List<VideoPlatformServer.Received> sessions = new ArrayList<>();
        // received("/api/v2/") can return posts under longer paths too; the exact-path check keeps
        // only the sessions.
        for (VideoPlatformServer.Received r : platform.received("/api/v2/")) {
            if (r.path.equals("/api/v2/")) {
                sessions.add(r);
            }
        }
        return sessions;
    }

    private static List<String> names(JSONArray events) throws Exception {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < events.length(); i++) {
            String name = events.getJSONObject(i).getString("name");
            // Any other event names are dropped, so the comparison covers only play, pause and
            // stop.
            if (List.of("play", "pause", "stop").contains(name)) {
                names.add(name);
            }
        }
        return names;
    }

    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 500 rounds of 20 ms looper time plus a 5 ms real sleep, then asserts. A
        // condition that is still false fails the test instead of hanging it.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            // the player's own thread waits on the (Robolectric) clock
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
        assertTrue(condition.getAsBoolean());
    }
}
