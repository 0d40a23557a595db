package com.welnevio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.ralronia.aegis.player.VdoPlayerSupportFragment;
import com.ralronia.aegis.workers.ApiUsageDataSyncer;
import com.ralronia.aegis.workers.CrashLogSyncer;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.gesture.SavedDownloads;
import host.Page;
import app.player2.PlaybackInfo;
import app.player2.Player;
import backend.AppBackend;
import device.WidevineStandIn;
import java.time.Duration;

import platform.VideoPlatformServer;
import player.PlaybackManager;

/** The player screen as bridgePlugin.launchVideoActivity opens it, against the backend's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    private AppBackend backend;

    @Before
    public void start() throws Exception {
        backend = AppBackend.start();
        // The returned handle is not kept here; the session test calls start again and uses the
        // server it returns.
        VideoPlatformServer.start();
    }

    private PlayerActivity open(String userId, String token) {
        return start(intent(userId, token)).get();
    }

    /** Starts the screen; Robolectric's SurfaceView never reports its surface, so Page.giveSurfaces does, as the system would. */
    private static ActivityController<PlayerActivity> start(Intent intent) {
        // setup drives the activity through create, start and resume, so its views exist before
        // surfaces are reported.
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        Page.giveSurfaces(controller.get());
        return controller;
    }

    private static VdoPlayerSupportFragment fragment(PlayerActivity activity) {
        // Cast to the SDK fragment found under the layout's player container id; a different
        // fragment there fails the cast.
        return (VdoPlayerSupportFragment) activity.getSupportFragmentManager().findFragmentById(R.id.online_vdo_player_fragment);
    }

    /** The PlaybackInfo the SDK's player got, once it has one. */
    private static PlaybackInfo handedToThePlayer(PlayerActivity activity) {
        VdoPlayerSupportFragment fragment = fragment(activity);
        // Both the delegate and its media source must exist; if the wait gives up, the assertion
        // fails the test instead of dereferencing null.
        assertTrue(SavedDownloads.waitFor(() -> fragment.playerView.getPlayerDelegate() != null && fragment.playerView.getPlayerDelegate().mediaSource != null));
        return fragment.playerView.getPlayerDelegate().mediaSource.playbackInfo;
    }

    /** The intent launchVideoActivity builds, for lesson1 of the stand-in. */
    private static Intent intent(String userId, String token) {
        return new Intent("com.welnevio.app.action.VIDEO_ACTIVITY").setClass(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putExtra("Id", "lesson1").putExtra("videourl", (String) null).putExtra("videobookmarkstatus", false)
                .putExtra("video_title", "Cells").putExtra("name", "Ann").putExtra("currentuserid", userId)
                .putExtra("email", "a@b.c").putExtra("mobile", "99").putExtra("video_attempted", 0)
                .putExtra("launchedfrom", "home").putExtra("token", token);
    }

    @Test
    public void playsTheLessonWithAnOtpFromTheBackend() {
        PlaybackInfo info = handedToThePlayer(open("7", "tok"));
        // The PlaybackInfo id is the OTP the backend issued, and the backend maps it back to the
        // lesson's video, demo0001.
        assertEquals("demo0001", backend.videoIdForOtp(info.id));
    }

    @Test
    public void aDownloadedItemPlaysFromItsDownload() {
        // No lesson id; instead a PlaybackInfo for demo0001 comes under the downloads screen's
        // extra, with the title under its own key.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putExtra(DownloadsActivity.EXTRA_VDO_PARAMS, PlaybackInfo.createEmpty("demo0001")).putExtra("Id", "")
                .putExtra("EXTRA_VDO_Title", "Demo lesson").putExtra("launchedfrom", "downloaded_activity").putExtra("token", "tok");
        PlayerActivity activity = start(intent).get();
        assertEquals("Demo lesson", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        // The player gets the download's media id, demo0001, rather than an OTP from the backend.
        assertEquals("demo0001", handedToThePlayer(activity).mediaId);
    }

    @Test
    public void bookmarkReachesTheBackendAndFlipsTheView() {
        PlayerActivity activity = open("8", "tok");
        TextView bookmark = activity.findViewById(R.id.tv_bookmark);
        bookmark.performClick();
        // The click's request completes asynchronously, so the test waits for the view to turn
        // selected before checking status 1 for user 8.
        assertTrue(SavedDownloads.waitFor(bookmark::isSelected));
        assertEquals(Integer.valueOf(1), backend.bookmarkStatus("8", "lesson1"));
    }

    @Test
    public void ratingIsSubmitted() {
        PlayerActivity activity = open("9", "tok");
        activity.findViewById(R.id.tv_rating).performClick();
        // The latest dialog is the rating form that the click just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(4);
        ((EditText) dialog.findViewById(R.id.et_feedback)).setText("clear");
        dialog.findViewById(R.id.btn_submit).performClick();
        // The dialog closing marks the submit as handled before the backend's stored rating of 4
        // is read.
        assertTrue(SavedDownloads.waitFor(() -> !dialog.isShowing()));
        assertEquals(Integer.valueOf(4), backend.rating("9", "lesson1"));
    }

    @Test
    public void markCompleteReachesTheBackend() {
        PlayerActivity activity = open("10", "tok");
        TextView complete = activity.findViewById(R.id.tv_compete);
        complete.performClick();
        // The button turns disabled once the backend has accepted completion, and a dialog is left
        // showing.
        assertTrue(SavedDownloads.waitFor(() -> !complete.isEnabled()));
        assertTrue(backend.isCompleted("10", "lesson1"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void leavingTheScreenReportsTheTimePlayed() {
        ActivityController<PlayerActivity> controller = start(intent("12", "tok"));
        PlayerActivity activity = controller.get();
        // Waits for the SDK's player first, so the mocked player below comes after the real setup
        // and is not replaced.
        handedToThePlayer(activity);
        // No codecs or MediaDrm here, so the SDK's player never plays: one that says it plays, through its InitListener.
        Player playing = mock(Player.class);
        when(playing.isPlaying()).thenReturn(true);
        // The listener callbacks are fed directly: an initialised player whose isPlaying is true,
        // then a state change with play-when-ready true and state 3.
        activity.onInitializationSuccess(fragment(activity).playerView, playing, true);
        activity.onPlayerStateChanged(true, 3);
        // Advancing the main looper's clock by five seconds gives the played time the report must
        // carry: 5 seconds for user 12.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Leaving the screen, pause then stop, is what makes it send the time played.
        controller.pause().stop();
        assertTrue(SavedDownloads.waitFor(() -> backend.watchSeconds("12", "lesson1") == 5));
    }

    @Test
    @Config(shadows = WidevineStandIn.class)
    public void closingTheScreenLetsGoOfTheSharedPlayerAndSendsTheSessionsReport() throws Exception {
        // The test WorkManager records enqueued work, so the sync workers can be counted by tag
        // below.
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication());
        VideoPlatformServer platform = VideoPlatformServer.start();
        // Posts before this test are counted, so the new report is the one at index reports.
        int reports = platform.received("/api/v2/").size();
        // a fresh process: no player view of the other tests holds the shared player
        PlaybackManager.instance = null;
        PlaybackManager.sessionIds.clear();
        ActivityController<PlayerActivity> controller = start(intent("13", "tok"));
        PlaybackInfo info = handedToThePlayer(controller.get());
        // the session that the SDK's preparer opened for the lesson is the one the shared player's reporter follows
        assertTrue(SavedDownloads.waitFor(() -> PlaybackManager.instance != null && PlaybackManager.instance.reporter.session != null));
        // Destroying the screen must clear the shared player instance and send the session report.
        controller.pause().stop().destroy();
        assertNull(PlaybackManager.instance);
        assertTrue(SavedDownloads.waitFor(() -> platform.received("/api/v2/").size() > reports));
        JSONObject report = new JSONObject(platform.received("/api/v2/").get(reports).body);
        // The report's embedInfo carries the lesson's PlaybackInfo title under playbackInfo.
        assertEquals(info.title, report.getJSONObject("embedInfo").getString("playbackInfo"));
        // Work under the API-usage tag and the crash-log tag together must total two.
        assertEquals(2, WorkManager.getInstance(controller.get()).getWorkInfosByTag(ApiUsageDataSyncer.class.getName()).get().size()
                + WorkManager.getInstance(controller.get()).getWorkInfosByTag(CrashLogSyncer.class.getName()).get().size());
    }

    @Test
    public void withAnEmptyTokenTheBackendRefusesAndTheScreenSaysSo() {
        // An empty token makes the backend refuse; its 401 reaches the error dialog's message.
        PlayerActivity activity = open("11", "");
        assertTrue(SavedDownloads.waitFor(() -> ShadowDialog.getLatestDialog() != null));
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.tv_error_msg);
        assertTrue(message.getText().toString(), message.getText().toString().contains("401"));
        // A bookmark tap fails the same way: a toast with 401, and the view stays unselected.
        activity.findViewById(R.id.tv_bookmark).performClick();
        assertTrue(SavedDownloads.waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("401"));
        assertFalse(activity.findViewById(R.id.tv_bookmark).isSelected());
        // nothing to play: neither a lesson nor a download
        start(new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class));
        assertEquals("No video to play", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_error_msg)).getText().toString());
    }
}
