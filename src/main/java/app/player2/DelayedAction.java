package app.player2;

import app.player.PlayerListener;
import app.util.DrmUtils;

/**
 * The delayed first-frame check of a player view's listener. Kind 0: the first frame of a new
 * item has settled, so the shutter goes. Kind 1: a frame of another item came in; the item now
 * playing becomes the one the view shows.
 */
public final class DelayedAction implements Runnable {
    public final PlayerListener listener;
    public final int kind;

    public DelayedAction(PlayerListener listener, int kind) {
        this.listener = listener;
        this.kind = kind;
    }

    @Override
    public void run() {
        // target must be a VdoPlayerView, or this cast throws.
        VdoPlayerView view = (VdoPlayerView) listener.target;
        // Kind 1 records the current item before onFirstFrame runs; with no player or no current
        // item the old info stays.
        if (kind == 1 && view.mediaPlayer != null && view.mediaPlayer.getCurrentMediaItem() != null) {
            view.lastPlaybackInfo = DrmUtils.toInitParams(view.mediaPlayer.getCurrentMediaItem());
        }
        VdoPlayerView.onFirstFrame(view);
    }
}
