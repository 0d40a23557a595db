/*
 * Checks that VdoPlayerUIFragment hands playback to a cast receiver when a session starts and
 * takes it back when the session ends. The fragment is attached while CastContext's static access
 * answers the Receiver mocks, so it builds its cast player and registers a SessionManagerListener.
 * The test captures that listener and calls onSessionStarted and onSessionEnded by hand. After
 * each call it checks which player is active, the seek to the local position, and which of the
 * cast and control views show.
 */
package app.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaSeekOptions;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.ralronia.aegis.ui.view.VdoPlayerUIFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.player2.PlaybackInfo;
import app.player2.Player;
import platform.VideoPlatformServer;

@RunWith(RobolectricTestRunner.class)
public class CastSessionListenerTest {

    @Test
    public void handsPlaybackToTheReceiverAtTheLocalPositionAndBack() throws Exception {
        Receiver receiver = new Receiver();
        VdoPlayerUIFragment fragment = new VdoPlayerUIFragment();
        // The static mock holds only inside this block, so the fragment has to build its cast
        // player here; until runs the looper until castPlayer is set.
        try (MockedStatic<CastContext> shared = receiver.share()) {
            AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
            Receiver.until(() -> fragment.castPlayer != null);
        }
        Player local = mock(Player.class);
        // The local player reports 42000 ms, the position the receiver must be sent to.
        when(local.getCurrentTime()).thenReturn(42000L);
        fragment.currentPlayer = local;
        PlaybackInfo item = Receiver.item("otp-1", VideoPlatformServer.VIDEO_ID);
        fragment.playbackInfo = item.title;
        // The receiver already plays media whose playbackInfo equals the fragment's string, with a
        // meta title for the status text.
        receiver.plays(new MediaInfo.Builder("u").setCustomData(new JSONObject().put("playbackInfo", item.title)
                .put("meta", "{\"title\":\"Demo lesson\"}")).build(), MediaStatus.PLAYER_STATE_PLAYING);
        when(receiver.sessions.getCurrentCastSession()).thenReturn(receiver.session);
        ArgumentCaptor<SessionManagerListener> registered = ArgumentCaptor.forClass(SessionManagerListener.class);
        // The listener the fragment registered for CastSession events is captured so the test can
        // call its session callbacks.
        verify(receiver.sessions).addSessionManagerListener(registered.capture(), eq(CastSession.class));

        registered.getValue().onSessionStarted(receiver.session, "session-1");
        assertSame(fragment.castPlayer, fragment.activePlayer);
        ArgumentCaptor<MediaSeekOptions> seek = ArgumentCaptor.forClass(MediaSeekOptions.class);
        verify(receiver.client).seek(seek.capture());
        // The seek carries the local position unchanged, 42000 ms.
        assertEquals(42000L, seek.getValue().getPosition());
        assertEquals(View.VISIBLE, fragment.castConnectView.getVisibility());
        assertEquals("Demo lesson", fragment.castConnectView.statusText.getText().toString());
        // While casting, the cast view shows the receiver's title and the local controls are
        // hidden.
        assertEquals(View.GONE, fragment.controlView.getVisibility());

        registered.getValue().onSessionEnded(receiver.session, 0);
        assertSame(local, fragment.activePlayer);
        assertEquals(View.GONE, fragment.castConnectView.getVisibility());
        assertEquals(View.VISIBLE, fragment.controlView.getVisibility());
        // Ending the session must also unregister that same callback object from the client.
        verify(receiver.client).unregisterCallback(fragment.castPlayer.sessionListener);
    }
}
