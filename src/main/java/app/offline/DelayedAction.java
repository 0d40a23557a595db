/*
 * Runs one of three deferred steps of a PlayerGestureHandler's double-tap seek, chosen by the
 * action code it was built with. Action 0 reports the latest seek step to the handler's callback,
 * action 1 ends the seek window and restores the controls, and any other code hides the seek
 * overlay and both direction labels.
 */
package app.offline;

import android.view.View;

import com.ralronia.aegis.ui.view.VdoPlayerUIFragment;

import app.captions.PlayerControlView;
import app.player2.FragmentCallback;
import app.player2.Player;

public final class DelayedAction implements Runnable {
    public final int action;
    public final PlayerGestureHandler owner;

    public DelayedAction(PlayerGestureHandler playerGestureHandler, int action) {
        this.action = action;
        this.owner = playerGestureHandler;
    }

    @Override
    public final void run() {
        PlayerGestureHandler playerGestureHandler = this.owner;
        switch (this.action) {
            case 0:
                // lastSeekDelta holds only the step of the latest double tap, 10 or -10, not the
                // running total shown on screen.
                playerGestureHandler.callback.dispatch(playerGestureHandler.lastSeekDelta);
                return;
            case 1:
                playerGestureHandler.controlView.showOrHideControls(false);
                playerGestureHandler.seekSeconds = 0;
                playerGestureHandler.tapEnabled = true;
                VdoPlayerUIFragment vdoPlayerUIFragment = (VdoPlayerUIFragment) ((FragmentCallback) playerGestureHandler.callback.target).host;
                if (!vdoPlayerUIFragment.pendingRetry) {
                    PlayerControlView playerControlView = vdoPlayerUIFragment.controlView;
                    playerControlView.isLocked = false;
                    Player player = playerControlView.player;
                    // With no player the state is taken as 1, so the loading indicator is shown
                    // only when a player reports state 2.
                    playerControlView.setLoadingVisible((player != null ? player.getState() : 1) == 2);
                }
                return;
            default:
                // Exceptions from hiding the views are caught and dropped, so a failure here is
                // not raised out of the Handler running this.
                try {
                    playerGestureHandler.overlay.setVisibility(View.GONE);
                    playerGestureHandler.backwardText.setVisibility(View.GONE);
                    playerGestureHandler.forwardText.setVisibility(View.GONE);
                    return;
                } catch (Exception e) {
                    e.getLocalizedMessage();
                    return;
                }
        }
    }
}
