package app.cast;

import static org.mockito.Mockito.RETURNS_DEFAULTS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.mockingDetails;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.mockito.ArgumentCaptor;
import org.mockito.MockedStatic;

import java.util.HashMap;

import app.player2.PlaybackInfo;
import app.text.PlayerUtils;

/**
 * A cast receiver is a device and the cast framework can't start here (Play services): its session
 * and media client are mocks through the framework's public types.
 */
public final class Receiver {
    /**
     * These are all mocks. getCurrentCastSession is left to each test, so a test decides when a
     * session exists.
     */
    public final CastContext context = mock(CastContext.class);
    public final SessionManager sessions = mock(SessionManager.class);
    public final CastSession session = mock(CastSession.class);
    public final RemoteMediaClient client = mock(RemoteMediaClient.class);

    public Receiver() {
        when(context.getSessionManager()).thenReturn(sessions);
        when(session.getRemoteMediaClient()).thenReturn(client);
        // Sessions count as connected throughout.
        when(session.isConnected()).thenReturn(true);
    }

    /** CastContext.getSharedInstance(...) answers this receiver's context. */
    public MockedStatic<CastContext> share() {
        // A static CastContext method returning CastContext answers this context, and one
        // returning Task answers a completed task holding it. Synchronous and asynchronous lookups
        // therefore reach the same receiver. The caller must close the returned mock or it stays
        // active on the thread.
        return mockStatic(CastContext.class, call -> {
            Class<?> type = call.getMethod().getReturnType();
            return type == CastContext.class ? context : type == Task.class ? Tasks.forResult(context) : RETURNS_DEFAULTS.answer(call);
        });
    }

    /** The receiver has the media loaded, in that player state. */
    public void plays(MediaInfo media, int state) {
        // hasMediaSession, getMediaInfo and the status's media all agree, whichever one the player
        // reads.
        when(client.hasMediaSession()).thenReturn(true);
        when(client.getMediaInfo()).thenReturn(media);
        MediaStatus status = mock(MediaStatus.class);
        when(status.getMediaInfo()).thenReturn(media);
        when(client.getMediaStatus()).thenReturn(status);
        when(client.getPlayerState()).thenReturn(state);
        // Only PLAYING counts as not paused; every other state, idle included, reads as paused.
        when(client.isPaused()).thenReturn(state != MediaStatus.PLAYER_STATE_PLAYING);
    }

    /** The load request the player sent (the meta comes from the platform stand-in on its own thread). */
    public MediaLoadRequestData loaded() {
        ArgumentCaptor<MediaLoadRequestData> request = ArgumentCaptor.forClass(MediaLoadRequestData.class);
        // Verifying straight away would fail before the load arrives. verify then expects exactly
        // one load call.
        until(() -> mockingDetails(client).getInvocations().stream().anyMatch(c -> c.getMethod().getName().equals("load")));
        verify(client).load(request.capture());
        return request.getValue();
    }

    /** The item as the player screen builds it from the backend's OTP answer. */
    public static PlaybackInfo item(String otp, String videoId) throws Exception {
        // Only the OTP and the token built from the video id vary; the other arguments are fixed
        // for every item.
        return new PlaybackInfo(otp, PlayerUtils.encodeVideoIdToken(videoId), null, false, null, 0L,
                2147483647L, 0, true, -1, true, false, false, Integer.MAX_VALUE, new String[0],
                false, true, false, null, new HashMap(), null, false, null, null, null);
    }

    /** Runs the main looper until the check holds or five seconds pass. */
    public static void until(java.util.function.BooleanSupplier check) {
        // 250 rounds of 20 ms give about 5 s. The loop returns silently on timeout, and the
        // caller's next check reports the failure.
        for (int i = 0; i < 250 && !check.getAsBoolean(); i++) {
            // Advancing the paused looper's clock runs delayed posts, and the real sleep lets
            // other threads progress.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            sleep();
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            // The interrupt flag is restored rather than lost.
            Thread.currentThread().interrupt();
        }
    }
}
