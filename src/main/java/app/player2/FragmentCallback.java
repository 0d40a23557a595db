package app.player2;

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
    public final int kind;

    public final Object host;

    public FragmentCallback(Object host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public final void onDeInitializationSuccess() {
        // The kind value fixes the host's type, so the casts below only succeed when kind matches
        // the object that was passed in.
        switch (this.kind) {
            case 0:
                VdoPlayerFragment instance = (VdoPlayerFragment) this.host;
                // The callback is posted to the host's handler, so the follow-up work runs later
                // on the handler's thread rather than inline.
                instance.handler.post(new TaskDispatcher(this, 17));
                return;
            case 1:
                VdoPlayerSupportFragment instance2 = (VdoPlayerSupportFragment) this.host;
                instance2.initializing = false;
                instance2.handler.post(new TaskDispatcher(this, 19));
                return;
            default:
                VdoPlayerUIFragment instance3 = (VdoPlayerUIFragment) this.host;
                // Marks the fragment so that it can initialize again after de-initialization.
                instance3.pendingRetry = true;
                VdoPlayerControlView instance4 = instance3.controlView;
                if (instance4 != null) {
                    // After teardown, every control except the play button is hidden, and
                    // showControls makes the button visible for a restart.
                    instance4.unusedLiveData = new ViewListener(this, 16);
                    instance4.removeCallbacks(instance4.hideControlsRunnable);
                    Drawable instance5 = ResourcesCompat.getDrawable(instance4.getResources(), 2131231530, null);
                    instance4.playPauseButton.setImageDrawable(instance5);
                    // The value 4 is View.INVISIBLE, which keeps layout space; the value 8 below
                    // is View.GONE, which frees it.
                    instance4.centerBar.setVisibility(4);
                    instance4.bottomControls.setVisibility(4);
                    instance4.leftControls.setVisibility(4);
                    View instance6 = instance4.castContainer;
                    if (instance6 != null) {
                        instance6.setVisibility(4);
                    }
                    instance4.videoContainer.setVisibility(4);
                    instance4.overlayText.setVisibility(4);
                    instance4.liveIndicatorText.setVisibility(4);
                    instance4.seekBar.setVisibility(4);
                    instance4.rightControls.setVisibility(4);
                    instance4.bottomBar.setVisibility(4);
                    instance4.forwardButton.setVisibility(4);
                    instance4.rewindButton.setVisibility(4);
                    instance4.loadingIndicator.setVisibility(4);
                    instance4.overlayLayout.setVisibility(8);
                    instance4.alwaysShowButton = true;
                    instance4.showControls();
                }
                // Audio focus is released only if a monitor exists; a null monitor is skipped.
                AudioFocusHelper instance7 = instance3.connectivityMonitor;
                if (instance7 != null) {
                    instance7.abandonFocus();
                }
                instance3.mediaListener.onDeInitializationSuccess();
                return;
        }
    }

    @Override
    public final void onInitializationFailure(VdoPlayer vdoPlayer, PlayerError playerError) {
        switch (this.kind) {
            case 0:
                VdoPlayerFragment instance = (VdoPlayerFragment) this.host;
                instance.initializing = false;
                instance.handler.post(new EventRunnable(6, this, playerError));
                return;
            case 1:
                VdoPlayerSupportFragment instance2 = (VdoPlayerSupportFragment) this.host;
                instance2.initializing = false;
                instance2.handler.post(new EventRunnable(7, this, playerError));
                return;
            default:
                VdoPlayerUIFragment instance4 = (VdoPlayerUIFragment) this.host;
                // Marks the fragment so that initialization can be tried again after this failure.
                instance4.pendingRetry = true;
                Log.e("VdoPlayerUIFragment", "onInitializationFailure: errorCode = " + playerError.errorCode + ": " + playerError.errorMessage);
                instance4.mediaListener.onInitializationFailure(vdoPlayer, playerError);
                return;
        }
    }

    @Override
    public final void onInitializationSuccess(VdoPlayer vdoPlayer, Player player, boolean z) {
        CastPlayer instance;
        Analytics instance2;
        int i = 1;
        switch (this.kind) {
            case 0:
                VdoPlayerFragment instance3 = (VdoPlayerFragment) this.host;
                instance3.initializing = false;
                instance3.handler.post(new EventRunnable(5, this, player));
                return;
            case 1:
                VdoPlayerSupportFragment instance4 = (VdoPlayerSupportFragment) this.host;
                instance4.initializing = false;
                // The listener is attached before the ready task is posted, so no event is missed
                // between success and the task running.
                player.addListener(instance4.playerListener);
                instance4.handler.post(new ReadyRunnable(this, player, z, 1));
                return;
            default:
                Log.i("VdoPlayerUIFragment", "onInitializationSuccess");
                VdoPlayerUIFragment instance7 = (VdoPlayerUIFragment) this.host;
                instance7.pendingRetry = false;
                instance7.currentPlayer = player;
                // Without a control view, the listener, controls and gesture handling are not
                // attached at all.
                if (instance7.controlView != null) {
                    Log.i("VdoPlayerUIFragment", "onInitializationSuccess addPlaybackEventListener");
                    player.addListener(instance7.playbackListener);
                    instance7.controlView.setPlayer(player);
                    instance7.controlView.setPipRequestListener(instance7.castPlayerListener);
                    instance7.controlView.setFullscreenActionListener(instance7.castSessionListener);
                    instance7.controlView.setControllerVisibilityListener(instance7.uiVisibilityListener);
                    instance7.controlView.setMenuListener(instance7.castVideoListener);
                    PlayerGestureHandler instance16 = new PlayerGestureHandler(instance7.requireActivity(), instance7.controlView,
                            instance7.loadingLayout, instance7.topTextView, instance7.bottomTextView, new CallbackHandler(this, 3));
                    instance7.controlView.setOnTouchListener(instance16);
                }
                // Pending playback info is applied only for a restored player.
                if (z && (instance7.pendingPlaybackInfo != null)) {
                    player.setPlaybackInfo(instance7.pendingPlaybackInfo);
                }
                // The host's listener is told after the fragment's own wiring is complete.
                instance7.mediaListener.onInitializationSuccess(vdoPlayer, player, z);
                instance = instance7.castPlayer;
                if (instance != null) {
                    instance2 = instance.threadGuard;
                    if (instance2 != null) {
                        instance2.onPlayerReady();
                    }
                    // The player is switched only when the cast player has no remote client, so an
                    // active cast session is left as it is.
                    if ((instance.remoteClient == null ? 0 : i) == 0) {
                        instance7.switchPlayer(player, z);
                    }
                }
                return;
        }
    }
}
