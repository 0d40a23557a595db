package app.session;

import android.util.Log;

import androidx.media3.session.MediaController;

import com.google.common.util.concurrent.FutureCallback;

import app.model.PlayerError;
import app.player2.InitListener;
import app.player2.VdoPlayerView;
import player.core.PlayerErrors;

/**
 * Completes the player view's init in a non-default playback mode: the controller of the playback
 * service becomes the view's player, and a failed connection fails the init.
 */
public final class SessionCallback implements FutureCallback<MediaController> {
    public final VdoPlayerView view;
    public final boolean restored;

    public SessionCallback(VdoPlayerView view, boolean restored) {
        this.view = view;
        this.restored = restored;
    }

    @Override
    public void onSuccess(MediaController controller) {
        view.attachPlayer(controller);
    }

    @Override
    public void onFailure(Throwable t) {
        Log.e("VdoPlayerView", Log.getStackTraceString(t));
        // Cleared before the listeners run, so a listener that starts init again finds the view
        // idle.
        view.setInitializing(false);
        // Code 1201 with an HTTP status of -1: no HTTP request lies behind this error.
        PlayerError error = new PlayerError(1201, PlayerErrors.getErrorMessage(1201), -1);
        for (InitListener listener : view.getListeners()) {
            listener.onInitializationFailure(view, error);
        }
    }
}
