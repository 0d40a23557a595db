/*
 * Robolectric test that builds the playback service, registers its binder with the shadow
 * application so a later bind resolves to it, then creates a player view and waits until it holds
 * a media player and a session connection. It then loads a tone from the local platform server
 * into the shared player, sends the stop custom command through the view's media controller, and
 * checks that the player drops back to idle. The send helper blocks until the command's future
 * completes and returns its result.
 */
package com.ralronia.aegis.player.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.session.MediaController;
import androidx.media3.session.MediaLibraryService;
import androidx.media3.session.SessionCommand;
import androidx.media3.session.SessionResult;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.google.common.util.concurrent.ListenableFuture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;


import app.download.DownloadDatabase;
import app.gesture.SavedDownloads;
import app.player2.VdoPlayerView;
import platform.VideoPlatformServer;
import player.PlaybackManager;

/** The playback service: a player view whose playback mode asks for it binds it; its session answers the stop command. */
@RunWith(RobolectricTestRunner.class)
public class VdoPlaybackServiceTest {

    @Test
    public void thePlayerViewBindsTheServiceAndItsSessionStopsOnTheCommand() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WorkManagerTestInitHelper.initializeTestWorkManager(app);
        // Both singletons are cleared so that state from an earlier test cannot carry over, and
        // creating the service below fills PlaybackManager.instance again.
        DownloadDatabase.instance = null;
        PlaybackManager.instance = null;
        // commit() writes synchronously, so the mode is stored before the view is built.
        app.getSharedPreferences("com_ralronia_aegis_setting", 0).edit()
                .putString("VDO_REQUESTED_PLAYBACK_MODE", "CONTINUE_PLAYBACK_ON_BACK_PRESS").commit();
        // Android creates the service for the bind; the host hands its binder to the binding view
        ServiceController<VdoPlaybackService> service = Robolectric.buildService(VdoPlaybackService.class).create();
        // This must happen before the view is initialised, or its bind would find no binder
        // registered for the service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VdoPlaybackService.class),
                service.get().onBind(new Intent(MediaLibraryService.SERVICE_INTERFACE)));
        Player player = PlaybackManager.instance.player;
        // The session wraps the very player the manager holds, so commands sent to the session act
        // on PlaybackManager's player.
        assertSame(player, service.get().mediaSession.getPlayer());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(com.welnevio.app.R.style.AppTheme);
        VdoPlayerView view = new VdoPlayerView(activity);
        view.setSurfaceReady(true);
        view.init(null);
        // The view sets up its player asynchronously, so this polls until mediaPlayer is set.
        assertTrue(SavedDownloads.waitFor(() -> view.mediaPlayer != null));
        MediaController controller = view.getSessionConnection().get();

        player.setMediaItem(MediaItem.fromUri(VideoPlatformServer.start().origin() + "/media/tone.wav"));
        player.prepare();
        // The controller sees player state only through the session, so this also shows that the
        // connection is carrying updates before the command is sent.
        assertTrue(SavedDownloads.waitFor(() -> controller.getPlaybackState() != Player.STATE_IDLE));
        assertEquals(SessionResult.RESULT_SUCCESS, send(controller, "VDO_COMMAND_STOP").resultCode);
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());
        // The view is released before the service is destroyed.
        view.releasePlayer();
        service.destroy();
    }

    private static SessionResult send(MediaController controller, String action) throws Exception {
        ListenableFuture<SessionResult> result = controller.sendCustomCommand(new SessionCommand(action, Bundle.EMPTY), Bundle.EMPTY);
        // The future is polled rather than blocked on directly.
        assertTrue(SavedDownloads.waitFor(result::isDone));
        return result.get();
    }
}
