package app.event;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.ralronia.aegis.player.VdoPlayerFragment;
import com.ralronia.aegis.player.VdoPlayerSupportFragment;

import app.model.PlayerError;
import app.player2.FragmentCallback;
import app.player2.InitListener;
import app.player2.Player;

/**
 * Posted follow-ups, one class for several: kind 1 hands an exception to an OnFailureListener,
 * kind 0 (the two-argument form) a result to an OnSuccessListener; kinds 5, 6 and 7 are the player
 * fragments' init results (FragmentCallback).
 */
public final class EventRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object payload;

    public EventRunnable(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    public EventRunnable(Object listener, Object result) {
        this(0, listener, result);
    }

    @Override
    public final void run() {
        switch (kind) {
            case 1:
                ((OnFailureListener) target).onFailure((Exception) payload);
                return;
            case 5: {
                // A VdoPlayerFragment's player is ready: its host listeners get it.
                VdoPlayerFragment fragment = (VdoPlayerFragment) ((FragmentCallback) target).host;
                for (InitListener listener : fragment.initListeners) {
                    listener.onInitializationSuccess(fragment.playerView, (Player) payload, false);
                }
                return;
            }
            case 6: {
                VdoPlayerFragment fragment = (VdoPlayerFragment) ((FragmentCallback) target).host;
                for (InitListener listener : fragment.initListeners) {
                    listener.onInitializationFailure(fragment.playerView, (PlayerError) payload);
                }
                return;
            }
            case 7: {
                VdoPlayerSupportFragment fragment = (VdoPlayerSupportFragment) ((FragmentCallback) target).host;
                for (InitListener listener : fragment.initListeners) {
                    listener.onInitializationFailure(fragment.playerView, (PlayerError) payload);
                }
                return;
            }
            default:
                ((OnSuccessListener) target).onSuccess(payload);
        }
    }
}
