/*
 * Receives player creation and teardown callbacks and sends each one to one of three host
 * fragments, chosen by kind. For the two plain player fragments it updates the host's flag where
 * needed and posts the rest of the work to the host's handler, so that work runs later on the
 * handler's thread. For the UI fragment it acts at once: it records the player, wires or resets
 * the control view, and then passes the same callback to the fragment's mediaListener. State is
 * shared through the host's public fields initializing, pendingRetry, currentPlayer and
 * pendingPlaybackInfo.
 */
package app.player2;

import com.ralronia.aegis.R;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import com.ralronia.aegis.player.VdoPlayerFragment;
import com.ralronia.aegis.player.VdoPlayerSupportFragment;
import com.ralronia.aegis.ui.view.VdoPlayerControlView;
import com.ralronia.aegis.ui.view.VdoPlayerUIFragment;

import analytics.Analytics;
import app.cast.CastPlayer;
import app.dispatch2.TaskDispatcher;
import app.event.EventRunnable;
import app.gesture.CallbackHandler;
import app.model.PlayerError;
import app.offline.AudioFocusHelper;
import app.offline.PlayerGestureHandler;
import app.runnables.ReadyRunnable;
import app.input.ViewListener;

// kind selects the host: 0 = VdoPlayerFragment, 1 = VdoPlayerSupportFragment, otherwise VdoPlayerUIFragment
public final class FragmentCallback implements InitListener {
    /**
     * Fixed at construction and read by every callback, so host must be of the type this value
     * selects, or the cast in that branch throws ClassCastException.
     */
    public final int kind;

    public final Object host;

    public FragmentCallback(Object host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    /**
     * Teardown has finished. Kinds 0 and 1 post a TaskDispatcher built on this callback to the
     * host's handler, each with its own integer argument, and only kind 1 also clears
     * initializing. The UI kind puts the control view into a play-button-only state, gives up
     * audio focus and then notifies mediaListener.
     */
    @Override
    public final void onDeInitializationSuccess() {
        switch (this.kind) {
            case 0:
                VdoPlayerFragment playerFragment = (VdoPlayerFragment) this.host;
                playerFragment.handler.post(new TaskDispatcher(this, 17));
                return;
            case 1:
                VdoPlayerSupportFragment supportFragment = (VdoPlayerSupportFragment) this.host;
                supportFragment.initializing = false;
                supportFragment.handler.post(new TaskDispatcher(this, 19));
                return;
            default:
                VdoPlayerUIFragment uiFragment = (VdoPlayerUIFragment) this.host;
                // Set here and on failure, and cleared on success, so it stays true until a later
                // initialization succeeds.
                uiFragment.pendingRetry = true;
                VdoPlayerControlView controlView = uiFragment.controlView;
                if (controlView != null) {
                    controlView.restartListener = new ViewListener(this, 16);
                    // Drops any pending auto-hide, so the controls shown at the end of this block
                    // are not hidden by a runnable queued before teardown.
                    controlView.removeCallbacks(controlView.hideControlsRunnable);
                    Drawable playIcon = ResourcesCompat.getDrawable(controlView.getResources(), R.drawable.vdo_ic_play, null);
                    controlView.playPauseButton.setImageDrawable(playIcon);
                    // View.INVISIBLE keeps layout space; View.GONE below
                    // frees it.
                    controlView.centerBar.setVisibility(View.INVISIBLE);
                    controlView.bottomControls.setVisibility(View.INVISIBLE);
                    controlView.leftControls.setVisibility(View.INVISIBLE);
                    View castContainer = controlView.castContainer;
                    // The cast container can be absent, so it is hidden only when present.
                    if (castContainer != null) {
                        castContainer.setVisibility(View.INVISIBLE);
                    }
                    controlView.videoContainer.setVisibility(View.INVISIBLE);
                    controlView.overlayText.setVisibility(View.INVISIBLE);
                    controlView.liveIndicatorText.setVisibility(View.INVISIBLE);
                    controlView.seekBar.setVisibility(View.INVISIBLE);
                    controlView.rightControls.setVisibility(View.INVISIBLE);
                    controlView.bottomBar.setVisibility(View.INVISIBLE);
                    controlView.forwardButton.setVisibility(View.INVISIBLE);
                    controlView.rewindButton.setVisibility(View.INVISIBLE);
                    controlView.loadingIndicator.setVisibility(View.INVISIBLE);
                    controlView.overlayLayout.setVisibility(View.GONE);
                    // Set before showControls so that call already sees the flag.
                    controlView.alwaysShowButton = true;
                    controlView.showControls();
                }
                AudioFocusHelper focusHelper = uiFragment.connectivityMonitor;
                // Audio focus is abandoned only when a helper exists; a null helper is skipped.
                if (focusHelper != null) {
                    focusHelper.abandonFocus();
                }
                // Forwarded last, after the view has been reset.
                uiFragment.mediaListener.onDeInitializationSuccess();
                return;
        }
    }

    /**
     * Kinds 0 and 1 clear initializing and post an EventRunnable carrying the error, each with a
     * different integer argument. The UI kind marks a retry pending, logs the error code and
     * message, and passes the failure on straight away within this call.
     */
    @Override
    public final void onInitializationFailure(VdoPlayer vdoPlayer, PlayerError playerError) {
        switch (this.kind) {
            case 0:
                VdoPlayerFragment playerFragment = (VdoPlayerFragment) this.host;
                playerFragment.initializing = false;
                playerFragment.handler.post(new EventRunnable(6, this, playerError));
                return;
            case 1:
                VdoPlayerSupportFragment supportFragment = (VdoPlayerSupportFragment) this.host;
                supportFragment.initializing = false;
                supportFragment.handler.post(new EventRunnable(7, this, playerError));
                return;
            default:
                VdoPlayerUIFragment uiFragment = (VdoPlayerUIFragment) this.host;
                uiFragment.pendingRetry = true;
                Log.e("VdoPlayerUIFragment", "onInitializationFailure: errorCode = " + playerError.errorCode + ": " + playerError.errorMessage);
                uiFragment.mediaListener.onInitializationFailure(vdoPlayer, playerError);
                return;
        }
    }

    /**
     * Kind 0 clears initializing and posts an EventRunnable with the player. Kind 1 also registers
     * the host's playerListener before posting, so events the player raises before the
     * ReadyRunnable runs still reach that listener. The UI kind stores the player, wires the
     * control view, reapplies saved playback info on a restore, tells mediaListener, and then
     * updates the cast player.
     */
    @Override
    public final void onInitializationSuccess(VdoPlayer vdoPlayer, Player player, boolean restored) {
        CastPlayer castPlayer;
        Analytics analytics;
        // Used only by the remote-client test near the end of the UI branch.
        int i = 1;
        switch (this.kind) {
            case 0:
                VdoPlayerFragment playerFragment = (VdoPlayerFragment) this.host;
                playerFragment.initializing = false;
                playerFragment.handler.post(new EventRunnable(5, this, player));
                return;
            case 1:
                VdoPlayerSupportFragment supportFragment = (VdoPlayerSupportFragment) this.host;
                supportFragment.initializing = false;
                player.addListener(supportFragment.playerListener);
                supportFragment.handler.post(new ReadyRunnable(this, player, restored, 1));
                return;
            default:
                Log.i("VdoPlayerUIFragment", "onInitializationSuccess");
                VdoPlayerUIFragment uiFragment = (VdoPlayerUIFragment) this.host;
                uiFragment.pendingRetry = false;
                uiFragment.currentPlayer = player;
                // Without a control view, no listener or gesture handler is attached, but the
                // player is still stored and the success is still forwarded.
                if (uiFragment.controlView != null) {
                    Log.i("VdoPlayerUIFragment", "onInitializationSuccess addPlaybackEventListener");
                    player.addListener(uiFragment.playbackListener);
                    uiFragment.controlView.setPlayer(player);
                    uiFragment.controlView.setPipRequestListener(uiFragment.castPlayerListener);
                    uiFragment.controlView.setFullscreenActionListener(uiFragment.castSessionListener);
                    uiFragment.controlView.setControllerVisibilityListener(uiFragment.uiVisibilityListener);
                    uiFragment.controlView.setMenuListener(uiFragment.castVideoListener);
                    // requireActivity throws IllegalStateException if the fragment is no longer
                    // attached to an activity.
                    PlayerGestureHandler gestureHandler = new PlayerGestureHandler(uiFragment.requireActivity(), uiFragment.controlView,
                            uiFragment.loadingLayout, uiFragment.topTextView, uiFragment.bottomTextView, new CallbackHandler(this, 3));
                    uiFragment.controlView.setOnTouchListener(gestureHandler);
                }
                // Saved info is reapplied only for a restored player. This happens before
                // mediaListener is told, so the listener gets a player that already has it.
                if (restored && (uiFragment.pendingPlaybackInfo != null)) {
                    player.setPlaybackInfo(uiFragment.pendingPlaybackInfo);
                }
                uiFragment.mediaListener.onInitializationSuccess(vdoPlayer, player, restored);
                castPlayer = uiFragment.castPlayer;
                if (castPlayer != null) {
                    // The cast player's analytics object is notified only when it is present.
                    analytics = castPlayer.threadGuard;
                    if (analytics != null) {
                        analytics.onPlayerReady();
                    }
                    // Calls switchPlayer only when remoteClient is null. A null client gives 0,
                    // and 0 == 0 calls switchPlayer(player, restored); a non-null client gives i,
                    // which is 1, so the call is skipped.
                    if ((castPlayer.remoteClient == null ? 0 : i) == 0) {
                        uiFragment.switchPlayer(player, restored);
                    }
                }
                return;
        }
    }
}
