package app.player;

import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.RemoteException;
import android.os.SystemClock;

import b7.u0_2;

import f1.e1_2;
import f1.z0_2;

import f7.b0_2;
import f7.r_2;
import f7.s_2;
import f7.v_2;

import i1.e0_2;
import i1.p_2;
import o4.g0_2;
import z8.d_2;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import app.dispatch.b_2;
import app.dispatch.d5_2;
import app.dispatch.e5_2;
import app.dispatch.f3_2;
import app.dispatch.g2_2;
import app.dispatch.g5_2;
import app.dispatch.j5_2;
import app.dispatch.n4_2;
import app.dispatch.p2_2;
import app.dispatch.r1_2;
import app.dispatch.r2_2;
import app.dispatch.s1_2;
import app.dispatch.s2_2;
import app.dispatch.t1_2;
import app.dispatch.t2_2;
import app.dispatch.u1_2;
import app.dispatch.v2_2;
import app.dispatch.z4_2;
import app.dispatch.z_2;

/**
 * Implementation of {@link t1_2} that provides media session callbacks
 * and custom command handling for media playback sessions.
 */
public final class SessionCallbackImpl implements t1_2 {

    /**
     * The callback responsible for handling playback events.
     */
    public final PlaybackReporter callback;

    /**
     * The stop buttons used for the custom layout.
     */
    public final List layouts;

    /**
     * Constructs a new SessionCallbackImpl with the given PlaybackReporter.
     *
     * @param callback The PlaybackReporter responsible for handling playback events.
     */
    public SessionCallbackImpl(PlaybackReporter callback) {
        // Initialize the custom command for stopping playback.
        e5_2 stopCommand = new e5_2("VDO_COMMAND_STOP", new Bundle());

        // Two variants of the stop button that differ only in the last flag.
        layouts = Arrays.asList(
                new b_2(stopCommand, -1, 0, R.drawable.ic_stop_btn, null, "Stop", Bundle.EMPTY, true),
                new b_2(stopCommand, -1, 0, R.drawable.ic_stop_btn, null, "Stop", Bundle.EMPTY, false)
        );

        // Assign the provided callback for playback event handling.
        this.callback = callback;
    }

    /**
     * Both variants are built here once and are reused for every state change after that.
     */
    @Override
    public void a() {
        // Does nothing.
    }

    @Override
    public b0_2 b(u1_2 controller, t2_2 mediaSession, String playlistId, r1_2 parameters) {
        // Chains the result of p with a follow-up step.
        return e0_2.f0(
                p(controller, mediaSession, playlistId),
                new s1_2(mediaSession, controller, playlistId, parameters)
        );
    }

    @Override
    public b0_2 c(v2_2 player, t2_2 mediaSession, List mediaItems, int startIndex, long startPositionMs) {
        // Resolves the items through o, then applies the start index and position.
        return e0_2.f0(
                o(player, mediaSession, mediaItems),
                new p2_2(startIndex, startPositionMs)
        );
    }

    /**
     * Always fails with an unsupported-operation error.
     */
    @Override
    public r_2 d(v2_2 player, t2_2 mediaSession) {
        // Always fails as unsupported.
        UnsupportedOperationException exception = new UnsupportedOperationException();
        return new r_2(exception);
    }

    @Override
    public s_2 e(u1_2 controller, t2_2 mediaSession, String playlistId) {
        // Succeeds with the current elapsed time.
        long currentTime = SystemClock.elapsedRealtime();
        return d_2.f0(new z_2(0, currentTime, null, null, null, 1));
    }

    @Override
    public s_2 f(v2_2 player, e5_2 command) {
        // Handle custom commands sent to the player.
        if ("VDO_COMMAND_STOP".equals(command.b) && player.c().a() != 1) {
            if (callback != null) {
                // The reporter is released before the player stops, so it no longer sees the
                // player running.
                callback.release();
            }
            player.c().stop();
            return d_2.f0(new j5_2(0));
        } else {
            return d_2.f0(new j5_2(-6));
        }
    }

    @Override
    public r2_2 m(v2_2 player, t2_2 mediaSession) {
        // Grants the default commands plus the stop command.
        z0_2 defaultConnectionResult = r2_2.h;
        // Controllers that are u1_2 instances get a different base command set from other players.
        g5_2 playerCommands = player instanceof u1_2
                ? r2_2.g
                : r2_2.f;

        HashSet availableCommands = new HashSet(playerCommands.a);
        int currentState = player.c().a();

        // Pick the button variant matching the playback state.
        b_2 layoutOverride = (b_2) ((currentState != 1)
                ? layouts.get(0)
                : layouts.get(1));

        // The stop command is added only when the chosen button carries a command.
        if (layoutOverride.a != null) {
            availableCommands.add(layoutOverride.a);
        }

        g5_2 updatedCommands = new g5_2(availableCommands);
        return new r2_2(updatedCommands, defaultConnectionResult, null, null, null);
    }

    @Override
    public s_2 j(u1_2 controller, t2_2 mediaSession, r1_2 parameters) {
        // Not supported.
        z_2 errorResponse = z_2.b(-6);
        return d_2.f0(errorResponse);
    }

    @Override
    public s_2 k(u1_2 controller, t2_2 mediaSession, String query, r1_2 parameters) {
        // Not supported.
        z_2 errorResponse = z_2.b(-6);
        return d_2.f0(errorResponse);
    }

    @Override
    public s_2 p(u1_2 controller, t2_2 mediaSession, String playlistId) {
        // Not supported.
        z_2 errorResponse = z_2.b(-6);
        return d_2.f0(errorResponse);
    }

    @Override
    public void g() {
        // Does nothing.
    }

    @Override
    public void h() {
        // Does nothing.
    }

    @Override
    public s_2 i(u1_2 controller, t2_2 mediaSession, String query, int startIndex, int maxItems, r1_2 parameters) {
        // Not supported.
        z_2 errorResponse = z_2.b(-6);
        return d_2.f0(errorResponse);
    }

    @Override
    public s_2 n(u1_2 controller, t2_2 mediaSession, String query, int startIndex, int maxItems, r1_2 parameters) {
        // Not supported.
        z_2 errorResponse = z_2.b(-6);
        return d_2.f0(errorResponse);
    }

    @Override
    public v_2 o(v2_2 player, t2_2 mediaSession, List mediaItems) {
        // Default handling of the given media items.
        return i.g0_2.a(mediaItems);
    }

    @Override
    public void q(v2_2 player, t2_2 mediaSession) {
        // Handle setting the player layout based on the current playback state.
        int currentState = player.c().a();
        int connectionStatus = 0;
        b_2 currentLayout = (b_2) ((currentState != 1)
                ? layouts.get(0)
                : layouts.get(1));

        // The layout is pushed only when the session's b is nonzero.
        if (mediaSession.b != 0) {
            List layoutList = Collections.singletonList(currentLayout);
            g0_2.j(layoutList, "layout must not be null");
            u0_2 immutableLayout = u0_2.j(layoutList);

            g2_2 mediaSessionStub = player.a;
            boolean isTracked = mediaSessionStub.j(mediaSession);
            n4_2 sessionManager = mediaSessionStub.g;
            // The stored layout changes only for a session the stub tracks, but the listener below
            // is still notified.
            if (isTracked) {
                z4_2 mediaEvent = mediaSessionStub.s;
                mediaEvent.f = immutableLayout;
                mediaSessionStub.h.O(mediaEvent);
            }

            try {
                d5_2 connectionInfo = sessionManager.f.t(mediaSession);

                // With no connection info, the status stays 0, and the listener is reached only if
                // the stub accepts the session.
                if (connectionInfo != null) {
                    connectionStatus = connectionInfo.a(f3_2.C).E;
                } else {
                    if (!mediaSessionStub.i(mediaSession)) {
                        d_2.f0(new j5_2(-100));
                        return;
                    }
                    d_2.f0(new j5_2(0));
                }

                s2_2 listener = mediaSession.d;
                if (listener != null) {
                    listener.t(connectionStatus, immutableLayout);
                }
            } catch (DeadObjectException e) {
                // A dead remote session is removed from the manager so no further calls go to it.
                sessionManager.f.E(mediaSession);
                d_2.f0(new j5_2(-100));
            } catch (RemoteException e) {
                p_2.h("MediaSessionImpl", "Exception in " + mediaSession, e);
                d_2.f0(new j5_2(-1));
            }
        }
    }

    /**
     * -6 is the result code this class returns for every request it does not support.
     */
    @Override
    public s_2 r(v2_2 player, t2_2 mediaSession, String mediaId, e1_2 parameters) {
        // Not supported.
        return d_2.f0(new j5_2(-6));
    }

    @Override
    public s_2 s(v2_2 player, t2_2 mediaSession, e1_2 parameters) {
        // Not supported.
        return d_2.f0(new j5_2(-6));
    }
}
