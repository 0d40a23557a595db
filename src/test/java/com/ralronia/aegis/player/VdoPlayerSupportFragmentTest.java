package com.ralronia.aegis.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaDrm;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

import app.download.DownloadDatabase;
import app.model.MetaData;
import app.model.PlayerError;
import app.model.TrackInfo;
import app.player.LoadSpecPreparer;
import app.player2.InitListener;
import app.player2.PlaybackInfo;
import app.player2.Player;
import app.player2.PlayerListener;
import app.player2.Timeline;
import app.player2.VdoPlayer;
import device.AudioDecoders;
import device.WidevineStandIn;
import platform.VideoPlatformServer;

/** The SDK as a host uses it: the fragment in an activity, init, then one item through Player.setPlaybackInfo. */
@RunWith(RobolectricTestRunner.class)
public class VdoPlayerSupportFragmentTest {
    /** What the host hears, in order. */
    static final class Host implements InitListener, PlayerListener {
        /**
         * The events in the order heard. error keeps the last error from init, load or playback,
         * and waitFor stops on it as well.
         */
        final List<String> events = new ArrayList<>();
        Player player;
        PlayerError error;

        /**
         * The player is known only once init succeeds, and the host subscribes to its events
         * there.
         */
        @Override public void onInitializationSuccess(VdoPlayer v, Player p, boolean restored) { player = p; p.addListener(this); events.add("init"); }
        @Override public void onInitializationFailure(VdoPlayer v, PlayerError e) { error = e; events.add("initFailed"); }
        @Override public void onDeInitializationSuccess() { }
        @Override public void onTracksChanged(TrackInfo[] a, TrackInfo[] s) { }
        /**
         * Recorded as "state" plus the number. The tests take state2 as buffering and state3 as
         * ready.
         */
        @Override public void onPlayerStateChanged(boolean play, int state) { events.add("state" + state); }
        @Override public void onPlaybackSpeedChanged(float speed) { }
        @Override public void onLoading(PlaybackInfo info) { events.add("loading"); }
        @Override public void onLoaded(PlaybackInfo info) { events.add("loaded"); }
        @Override public void onLoadError(PlaybackInfo info, PlayerError e) { error = e; events.add("loadError"); }
        @Override public void onProgress(long t) { }
        @Override public void onBufferUpdate(long b) { }
        @Override public void onMetaDataLoaded(MetaData m) { events.add("meta"); }
        @Override public void onMediaEnded(PlaybackInfo info) { events.add("ended"); }
        @Override public void onError(PlaybackInfo info, PlayerError e) { error = e; events.add("error"); }
        @Override public void onTimelineChanged(Timeline t, int reason) { }
    }

    /** An L1 device's Widevine CDM: it answers the level it was last set to (L1 at first) and notes each level set. */
    @Implements(MediaDrm.class)
    public static class L1Widevine extends WidevineStandIn {
        /**
         * Static, so tests clear it before they start. A copy-on-write list lets a DRM thread add
         * entries while the test thread reads.
         */
        static final List<String> levelsSet = new CopyOnWriteArrayList<>();
        private String level = "L1";

        @Override
        @Implementation
        protected String getPropertyString(String name) {
            // Any other property is answered with "".
            return "securityLevel".equals(name) ? level : "";
        }

        @Implementation
        protected void setPropertyString(String name, String value) {
            if ("securityLevel".equals(name)) {
                level = value;
                levelsSet.add(value);
            }
        }
    }

    /** A plain-URL item, played without the platform's meta. */
    static PlaybackInfo plainUrl(String url) {
        // Only the media id "tone" and the URL are set. The OTP and playbackInfo are null.
        return new PlaybackInfo(null, null, null, false, "tone", 0, Integer.MAX_VALUE, 0, true, -1, false, false, false,
                Integer.MAX_VALUE, new String[0], false, false, false, null, new HashMap(), null, false, null, url, null);
    }

    static PlaybackInfo online(String videoId) throws Exception {
        // as the app's backend hands it out: an OTP and playbackInfo = Base64({"videoId"})
        String info = java.util.Base64.getEncoder().encodeToString(("{\"videoId\":\"" + videoId + "\"}").getBytes("UTF-8"));
        // No URL is given, so the player has to fetch the meta from the platform with the OTP.
        return new PlaybackInfo("otp-1", info, null, false, null, 0, Integer.MAX_VALUE, 0, true, -1, true, false, false,
                Integer.MAX_VALUE, new String[0], false, true, false, null, new HashMap(), null, false, null, null, null);
    }

    static Host start() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        VdoPlayerSupportFragment fragment = new VdoPlayerSupportFragment();
        // commitNow attaches the fragment at once, so playerView exists before initialize.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        Host host = new Host();
        fragment.initialize(host);
        // Robolectric has no compositor: the surface arrives as the fake holder's change
        ((ShadowSurfaceView) org.robolectric.shadow.api.Shadow.extract(fragment.playerView.getVideoSurface().surfaceView))
                .getFakeSurfaceHolder().emitSurfaceChanged(1, 320, 180);
        waitFor(host, "init");
        // waitFor also returns on an error or after 20 s, so the events are shown if init never
        // came.
        assertNotNull(host.events.toString(), host.player);
        return host;
    }

    static void waitFor(Host host, String event) {
        // Each round advances the looper by 50 ms. The loop ends on the event, on any error, or
        // after 20 s of real time, and it returns without asserting.
        for (long end = System.currentTimeMillis() + 20000; !host.events.contains(event) && host.error == null
                && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
    }

    /** Lets the player run on for a while (real time too, for its network and DRM threads). */
    static void settle() throws InterruptedException {
        // 20 rounds of 50 ms of looper time plus 50 ms of real sleep, about one second in all.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /** How many errors the host heard, as load errors or as playback errors. */
    static int errorsHeard(Host host) {
        int n = 0;
        for (String event : host.events) {
            n += event.equals("error") || event.equals("loadError") ? 1 : 0;
        }
        return n;
    }

    @Test
    public void playsAPlainUrlItem() throws Exception {
        VideoPlatformServer server = VideoPlatformServer.start();
        Host host = start();
        // an open URL: only a media id and the URL (region), no credentials
        host.player.setPlaybackInfo(plainUrl(server.origin() + "/media/tone.wav"));
        host.player.setPlayWhenReady(true);
        waitFor(host, "state3");
        assertTrue(host.events.toString(), host.events.contains("loaded"));
        assertTrue(host.events.toString(), host.events.contains("state3"));
        // The tone lasts about one second: 1000 ms, give or take 100.
        assertEquals(1000, host.player.getDuration(), 100);
        // set to play, it is not paused
        assertFalse(host.player.isPaused());
    }

    @Test
    public void anItemWhoseServerSendsNothingIsBuffering() throws Exception {
        // Port 0 picks a free port. The socket is never accepted or read in code, so no reply ever
        // comes.
        try (java.net.ServerSocket silent = new java.net.ServerSocket(0)) {
            Host host = start();
            // the server takes the request and sends nothing: the player waits for data
            host.player.setPlaybackInfo(plainUrl("http://127.0.0.1:" + silent.getLocalPort() + "/tone.wav"));
            // waitFor also returns early on an error, in which case isBuffering fails.
            waitFor(host, "state2");
            assertTrue(host.events.toString(), host.player.isBuffering());
        }
    }

    @Test
    public void metaIsStoredWhenNoTrackedSessionCouldBeMade() throws Exception {
        VideoPlatformServer server = VideoPlatformServer.start();
        Context context = RuntimeEnvironment.getApplication();
        DownloadDatabase.instance = null;
        PlaybackInfo info = plainUrl(server.origin() + "/media/tone.wav");
        LoadSpecPreparer preparer = new LoadSpecPreparer(context, "tone", info, null, false, DownloadDatabase.getInstance(context), null);
        // the tracked session's creation failed, so the preparer has none
        preparer.metaSession = null;
        preparer.saveMeta("{}", null);
        Cursor row = DownloadDatabase.getInstance(context).dbHelper.getReadableDatabase()
                .rawQuery("select media_Id, cs_session_id from media_item_detail", null);
        assertTrue(row.moveToFirst());
        assertEquals("tone", row.getString(0));
        // The row is stored with a null session id rather than skipped.
        assertNull(row.getString(1));
    }

    @Test
    @org.robolectric.annotation.Config(shadows = WidevineStandIn.class)
    public void dashItemFetchesMetaAndEndsInTheRefusedLicence() throws Exception {
        VideoPlatformServer.start();
        // an AAC decoder for the stream's audio (Robolectric has no codecs); the licence is asked when its track loads
        AudioDecoders.giveAac();
        Host host = start();
        host.player.setPlaybackInfo(online(VideoPlatformServer.VIDEO_ID));
        waitFor(host, "error");
        android.database.Cursor cached = app.download.DownloadDatabase.getInstance(org.robolectric.RuntimeEnvironment.getApplication())
                .dbHelper.getReadableDatabase().rawQuery("select meta_data from media_item_detail", null);
        // The meta is cached before the licence is refused, so it holds the manifest path.
        assertTrue(cached.moveToFirst());
        assertTrue(cached.getString(0).contains("/media/demo0001/manifest.mpd"));
        assertNotNull(host.events.toString(), host.error);
        // the refusal's code, with its message from the platform's language dictionary (ErrorOverrides)
        assertEquals(host.error.toString(), 4031, host.error.code);
        assertEquals("This video can't be played on this device (licence refused).", host.error.description);
    }

    @Test
    public void unknownVideoEndsInNotFound() throws Exception {
        VideoPlatformServer.start();
        Host host = start();
        host.player.setPlaybackInfo(online("nosuchvideo"));
        waitFor(host, "error");
        // the platform's 404 on the meta request maps to 5135
        assertNotNull(host.events.toString(), host.error);
        assertEquals(host.error.toString(), 5135, host.error.code);
    }

    @Test
    @org.robolectric.annotation.Config(shadows = L1Widevine.class)
    public void refusedLicenceListedInErrorCodesAL3IsAskedAgainOnceAtL3() throws Exception {
        VideoPlatformServer server = VideoPlatformServer.start();
        AudioDecoders.giveAac();
        L1Widevine.levelsSet.clear();
        // The server's received list outlives each test, so licence requests are counted from
        // here.
        int before = server.received("/api/license").size();
        Host host = start();
        // nothing played yet, the player is at L1 and the meta lists the refusal's code (4031) in dash.errorCodesAL3
        host.player.setPlaybackInfo(online(VideoPlatformServer.AL3_VIDEO_ID));
        waitFor(host, "error");
        // settle gives any extra retry time to happen, so a third request or a second error would
        // show.
        settle();
        // the player fell back to L3 and asked again, once; the second refusal reaches the host, once
        assertEquals(host.events.toString(), 2, server.received("/api/license").size() - before);
        // Exactly one level set, to L3. L1Widevine starts at L1, so setting L1 again would also be
        // recorded.
        assertEquals(List.of("L3"), L1Widevine.levelsSet);
        assertNotNull(host.events.toString(), host.error);
        assertEquals(host.error.toString(), 4031, host.error.code);
        assertEquals(host.events.toString(), 1, errorsHeard(host));
    }

    @Test
    @org.robolectric.annotation.Config(shadows = L1Widevine.class)
    public void refusedLicenceNotListedIsReportedWithoutAskingAgain() throws Exception {
        VideoPlatformServer server = VideoPlatformServer.start();
        AudioDecoders.giveAac();
        L1Widevine.levelsSet.clear();
        int before = server.received("/api/license").size();
        Host host = start();
        // demo0001's errorCodesAL3 is empty and 4031 is no retry code: no fallback, no retry
        host.player.setPlaybackInfo(online(VideoPlatformServer.VIDEO_ID));
        waitFor(host, "error");
        settle();
        // Exactly one licence request: no retry followed the refusal.
        assertEquals(host.events.toString(), 1, server.received("/api/license").size() - before);
        // No security level was set at all.
        assertEquals(List.of(), L1Widevine.levelsSet);
        assertNotNull(host.events.toString(), host.error);
        assertEquals(host.error.toString(), 4031, host.error.code);
        assertEquals(host.events.toString(), 1, errorsHeard(host));
    }
}
