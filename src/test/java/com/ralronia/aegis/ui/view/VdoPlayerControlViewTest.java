package com.ralronia.aegis.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ralronia.aegis.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import app.captions.OptionsDialog;
import app.download.DownloadDatabase;
import app.model.PlayerError;
import app.offline.PlayerGestureHandler;
import app.player2.InitListener;
import app.player2.PlaybackInfo;
import app.player2.Player;
import app.player2.VdoPlayer;
import app.player2.VdoPlayerView;
import drm.DrmUtils;
import platform.VideoPlatformServer;
import player.PlaybackManager;

/** The SDK's UI fragment with its control view driving the tree's player over a plain URL. */
@RunWith(RobolectricTestRunner.class)
public class VdoPlayerControlViewTest {

    /** The fragment hosted in a screen, its player initialised and loading the stand-in's tone. */
    public static VdoPlayerUIFragment startFragment(AtomicReference<Player> player) throws Exception {
        VideoPlatformServer.start();
        // Shared instances are reset so the fragment's player and database are created fresh for
        // each test.
        DownloadDatabase.instance = null;
        PlaybackManager.instance = null;
        ActivityController<AppCompatActivity> screen = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme must be set before setup() inflates the screen; AppCompat views need an
        // AppCompat theme.
        screen.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_NoActionBar);
        screen.setup();
        VdoPlayerUIFragment fragment = new VdoPlayerUIFragment();
        // commitNow gives the fragment its views at once, before initialize() and before its
        // surface view is reached below.
        screen.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.initialize(new InitListener() {
            @Override
            public void onInitializationSuccess(VdoPlayer vdoPlayer, Player p, boolean restored) {
                player.set(p);
            }

            @Override
            public void onInitializationFailure(VdoPlayer vdoPlayer, PlayerError error) {
                // Turns an initialisation error into a thrown error instead of a silent wait until
                // waitFor times out.
                throw new AssertionError(error.code + " " + error.description);
            }

            @Override
            public void onDeInitializationSuccess() {
            }
        });
        // Robolectric has no compositor: the surface arrives as the fake holder's change
        ((ShadowSurfaceView) Shadow.extract(fragment.playerFragment.getVideoSurface().surfaceView))
                .getFakeSurfaceHolder().emitSurfaceChanged(1, 320, 180);
        waitFor(() -> player.get() != null);
        String tone = System.getProperty(VideoPlatformServer.PROPERTY) + "/media/tone.wav";
        // The map at this position carries per-item options; it is empty here, so the default
        // buttons show.
        player.get().setPlaybackInfo(new PlaybackInfo(null, null, null, false, "tone", 0, Integer.MAX_VALUE, 0, false, -1,
                false, false, false, Integer.MAX_VALUE, new String[0], false, false, false, null, new HashMap(), null, false,
                null, tone, null));
        waitFor(() -> player.get().getState() == 3);
        return fragment;
    }

    /**
     * Idles once first, so a condition met by already-queued main tasks passes without sleeping.
     * Each round moves the main clock 50 ms; the whole wait is capped at 20 s of real time.
     */
    public static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        ShadowLooper.idleMainLooper();
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10); // the player's own thread runs in real time: let it keep up with the main clock
        }
        // Rechecked after the loop, so a condition that comes true on the last round still passes.
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The labels of the options dialog on screen; the row reading pick (if any) is tapped. */
    static List<String> pick(VdoPlayerUIFragment fragment, String pick) {
        ShadowLooper.idleMainLooper();
        OptionsDialog dialog = (OptionsDialog) fragment.getChildFragmentManager().findFragmentByTag(OptionsDialog.class.getName());
        RecyclerView list = (RecyclerView) dialog.getView();
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 2000);
        List<String> labels = new ArrayList<>();
        View picked = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            String label = ((TextView) list.getChildAt(i).findViewById(R.id.text_title)).getText().toString();
            labels.add(label);
            if (label.equals(pick)) {
                picked = list.getChildAt(i);
            }
        }
        if (picked != null) {
            picked.performClick();
        }
        // Lets the pick's queued effects run before the caller checks them.
        ShadowLooper.idleMainLooper();
        return labels;
    }

    @Test
    public void buttonsDriveThePlayer() throws Exception {
        AtomicReference<Player> ref = new AtomicReference<>();
        VdoPlayerUIFragment fragment = startFragment(ref);
        Player player = ref.get();
        VdoPlayerControlView controls = fragment.controlView;

        // play and pause (Robolectric's audio track takes the tone at once: the player may reach its end, and show its
        // end screen, before the main looper runs again, so the play tap is checked on the player itself)
        controls.playPauseButton.performClick();
        assertTrue(player.isPlaying());
        controls.playPauseButton.performClick();
        waitFor(() -> !player.isPlaying());
        assertEquals("play", controls.playPauseButton.getContentDescription());

        // skip steps (10 s) stop at the ends; the seek bar seeks where it is let go
        controls.forwardButton.performClick();
        // The tone lasts 1 s, so one 10 s step overshoots and must stop at the end; 50 ms allows
        // for where the player rests.
        waitFor(() -> player.getCurrentPosition() >= player.getDuration() - 50);
        controls.rewindButton.performClick();
        // Rewinding from the end overshoots the start too and must stop at 0.
        waitFor(() -> player.getCurrentPosition() == 0);
        // No touch reaches the bar, so the start and stop of a drag are called by hand around the
        // new progress.
        controls.seekBar.onStartTrackingTouch(controls.seekBar);
        controls.seekBar.setProgress(400);
        controls.seekBar.onStopTrackingTouch(controls.seekBar);
        waitFor(() -> player.getCurrentPosition() == 400);
        // a relative seek queued until the player is ready counts from the position
        controls.seekPending = true;
        controls.pendingSeekMs = 300;
        // Calling the listener directly stands for the player's state change that releases the
        // queued seek.
        controls.playerEventListener.onPlayerStateChanged(false, 3);
        waitFor(() -> player.getCurrentPosition() == 700);

        // speed menu: the list of speeds, a pick sets it
        controls.speedButton.performClick();
        // containsAll lets extra speeds exist and does not check their order.
        assertTrue(pick(fragment, "1.5x").containsAll(Arrays.asList("0.5x", "1x", "1.5x", "2x")));
        waitFor(() -> player.getPlaybackSpeed() == 1.5f);
        assertEquals("1.5x", controls.speedButton.getText().toString());

        // captions menu: captions off is offered and picked
        controls.captionButton.performClick();
        // The captions-off row must come first in the list.
        assertEquals("Turn off Captions", pick(fragment, "Turn off Captions").get(0));

        // fullscreen on and off: the buttons swap and the screen's bars follow
        controls.fullscreenEnterButton.performClick();
        assertTrue(fragment.fullscreen);
        assertEquals(View.VISIBLE, controls.fullscreenExitButton.getVisibility());
        assertEquals(View.GONE, controls.fullscreenEnterButton.getVisibility());
        controls.fullscreenExitButton.performClick();
        assertFalse(fragment.fullscreen);
        assertEquals(View.VISIBLE, controls.fullscreenEnterButton.getVisibility());

        // while playing the controls hide after 3 s (or as the tone ends, which may come first); a tap on the screen
        // shows them again
        controls.playPauseButton.performClick();
        // 3100 ms moves the clock just past the 3 s hide delay.
        ShadowLooper.idleMainLooper(3100, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, controls.trackSelectionLayout.getVisibility());
        // A click on the control view itself stands for a tap on the screen.
        controls.performClick();
        assertEquals(View.VISIBLE, controls.trackSelectionLayout.getVisibility());

        // at the end a tap on play starts from the beginning again
        waitFor(() -> player.getState() == 4);
        controls.playPauseButton.performClick();
        assertEquals(0, player.getCurrentPosition());
    }

    @Test
    public void theItemsOptionsPickTheButtonsThatShow() throws Exception {
        AtomicReference<Player> ref = new AtomicReference<>();
        VdoPlayerUIFragment fragment = startFragment(ref);
        VdoPlayerControlView controls = fragment.controlView;

        // by default play/pause and the speed button show
        assertEquals(View.VISIBLE, controls.playPauseButton.getVisibility());
        assertEquals(View.VISIBLE, controls.speedButton.getVisibility());

        // an item whose options turn them off: play/pause keeps its place, also after a seek; speed leaves the bar
        HashMap<String, Object> options = new HashMap<>();
        options.put("showPlayPauseBtn", false);
        options.put("showSpeedControl", false);
        String tone = System.getProperty(VideoPlatformServer.PROPERTY) + "/media/tone.wav";
        ref.get().setPlaybackInfo(new PlaybackInfo(null, null, null, false, "tone", 0, Integer.MAX_VALUE, 0, false, -1,
                false, false, false, Integer.MAX_VALUE, new String[0], false, false, false, null, options, null, false,
                null, tone, null));
        // New options apply after the item loads, so this waits for the speed button to go.
        waitFor(() -> controls.speedButton.getVisibility() == View.GONE);
        // INVISIBLE, not GONE, is what keeps play/pause's place in the bar.
        assertEquals(View.INVISIBLE, controls.playPauseButton.getVisibility());
        // A drag with no change still runs the seek path, which must not bring the hidden button
        // back.
        controls.seekBar.onStartTrackingTouch(controls.seekBar);
        controls.seekBar.onStopTrackingTouch(controls.seekBar);
        assertEquals(View.INVISIBLE, controls.playPauseButton.getVisibility());
    }

    @Test
    public void labelsReadTheSpeedAndTheTimes() throws Exception {
        VdoPlayerControlView controls = startFragment(new AtomicReference<>()).controlView;
        // a whole speed has no decimals
        assertEquals("1x", controls.speedButton.getText().toString());
        // times read m:ss under an hour (the tone lasts 1 s), h:mm:ss from one hour on
        assertEquals("0:01", controls.totalTimeText.getText().toString());
        // 3723000 ms = 3600 s + 120 s + 3 s, read as 1 h, 02 min, 03 s; minutes are zero-padded
        // once hours show.
        assertEquals("1:02:03", DrmUtils.formatTime(3723000));
    }

    @Test
    public void aPinchZoomsByTheWholeGesture() throws Exception {
        VdoPlayerUIFragment fragment = startFragment(new AtomicReference<>());
        // The control view's touch listener is the gesture handler; the cast fails if it is not.
        PlayerGestureHandler gestures = (PlayerGestureHandler) shadowOf(fragment.controlView).getOnTouchListener();
        VdoPlayerView view = fragment.playerFragment;

        // a pinch out whose last step shrinks a little still zooms; a pinch in fits again
        pinch(gestures, 1.3f, 1.2f, 0.98f);
        assertEquals(4, view.getResizeMode());
        // 0.8 × 0.9 = 0.72, below 1, so this pinch fits again.
        pinch(gestures, 0.8f, 0.9f);
        assertEquals(0, view.getResizeMode());

        // with no player view a pinch in does nothing
        fragment.playerFragment = null;
        // Passes only if the pinch does not throw without a player view.
        pinch(gestures, 0.8f);
    }

    /**
     * One mocked detector stands for the whole gesture; its scale factor is restubbed before each
     * step, between begin and end.
     */
    private static void pinch(PlayerGestureHandler gestures, float... steps) {
        ScaleGestureDetector detector = mock(ScaleGestureDetector.class);
        gestures.onScaleBegin(detector);
        for (float step : steps) {
            when(detector.getScaleFactor()).thenReturn(step);
            gestures.onScale(detector);
        }
        gestures.onScaleEnd(detector);
    }
}
