/*
 * Relays Cast SDK session and media events to one CastPlayer. Session start and resume give the
 * player the session's RemoteMediaClient, while end and suspension set it to null, so the player
 * holds a client only during a live session. Status updates make the player re-read its state, and
 * progress updates are written into the current load and passed to every listener. The other
 * callbacks do nothing.
 */
package app.cast;

import android.util.Log;

import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.util.Iterator;

import app.player2.PlayerListener;

public final class CastSessionListener extends RemoteMediaClient.Callback implements SessionManagerListener,
        RemoteMediaClient.ProgressListener {
    public final CastPlayer player;


    @Override
    public final void onMetadataUpdated() {
    }

    @Override
    public final void onQueueStatusUpdated() {
    }

    @Override
    public final void onPreloadStatusUpdated() {
    }

    @Override
    public final void onSendingRemoteMediaRequest() {
    }

    @Override
    public final void onAdBreakStatusUpdated() {
    }

    public CastSessionListener(CastPlayer castPlayer) {
        this.player = castPlayer;
    }

    @Override
    public final void onSessionStarting(Session session) {
    }

    @Override
    public final void onSessionStarted(Session session, String sessionId) {
        // The session is cast to CastSession to reach its media client; a resume hands the client
        // over the same way.
        this.player.setRemoteClient(((CastSession) session).getRemoteMediaClient());
    }

    @Override
    public final void onSessionStartFailed(Session session, int error) {
        Log.e("CastVdoPlayer", "Session start failed. Error code " + error);
    }

    @Override
    public final void onSessionResuming(Session session, String sessionId) {
    }

    @Override
    public final void onSessionResumed(Session session, boolean wasSuspended) {
        this.player.setRemoteClient(((CastSession) session).getRemoteMediaClient());
    }

    @Override
    public final void onSessionResumeFailed(Session session, int error) {
        Log.e("CastVdoPlayer", "Session resume failed. Error code " + error);
    }

    @Override
    public final void onSessionEnded(Session session, int error) {
        Log.e("CastVdoPlayer", "Session Ended " + ((CastSession) session).getSessionId());
        // Clearing the client also makes onFetched skip loading, because it requires a non-null
        // remote client.
        this.player.setRemoteClient(null);
    }

    @Override
    public final void onSessionEnding(Session session) {
        // Logs the same text as onSessionEnded but keeps the client until the session has actually
        // ended.
        Log.e("CastVdoPlayer", "Session Ended " + ((CastSession) session).getSessionId());
    }

    /**
     * progressMs is the position and durationMs the duration, both written to the current load before listeners are
     * told. If no load is active the update is ignored.
     */
    @Override
    public final void onProgressUpdated(long progressMs, long durationMs) {
        CastPlayer castPlayer = this.player;
        if (castPlayer.loadState != null) {
            castPlayer.loadState.position = progressMs;
            PlaybackState playbackState = castPlayer.loadState;
            playbackState.duration = durationMs;
            // Listeners receive only the position; the duration is kept on the load state.
            Iterator it = castPlayer.listeners.iterator();
            while (it.hasNext()) {
                ((PlayerListener) it.next()).onProgress(progressMs);
            }
        }
    }

    @Override
    public final void onStatusUpdated() {
        // Every status change from the receiver is passed to updateState without inspection.
        this.player.updateState();
    }

    @Override
    public final void onSessionSuspended(Session session, int reason) {
        // A suspended session loses its client too; onSessionResumed restores it.
        this.player.setRemoteClient(null);
    }
}
