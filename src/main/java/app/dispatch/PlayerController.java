package app.dispatch;

import androidx.media3.common.Player;

import app.player2.VdoPlayerView;

/**
 * Binds a player view to the media3 player it shows; kind 15 (the only kind) tells the view that
 * init is done once the player has loaded (state buffering or ready).
 */
public final class PlayerController implements Runnable {
    public final int kind;
    public final VdoPlayerView view;
    public final Player stateSource;

    public PlayerController(int kind, VdoPlayerView view, Player stateSource) {
        this.kind = kind;
        this.view = view;
        this.stateSource = stateSource;
    }

    @Override
    public void run() {
        int state = stateSource.getPlaybackState();
        // Buffering counts as loaded because the player has media. Idle and ended report not
        // initialized.
        view.notifyInitialized(state == Player.STATE_READY || state == Player.STATE_BUFFERING);
    }
}
