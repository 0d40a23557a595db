/*
 * A Runnable that carries a code and a text to one of two targets, picked by kind. Kind 6 passes
 * them to the fetcher's listener as a retry notice. Any other kind wraps them in a PlayerError and
 * reports an init failure to every init listener of the fragment, together with the fragment's
 * player view.
 */
package callback;

import java.util.concurrent.CopyOnWriteArraySet;

import com.ralronia.aegis.player.VdoPlayerFragment;

import app.model.PlayerError;
import app.player2.InitListener;
import player.core.DirectFetcher;

/**
 * Kind 6: a DirectFetcher is retrying (code, url). Kind 7: a VdoPlayerFragment could not start
 * its player (code, message), so its init listeners hear of the failure.
 */
public final class CallbackRunnable implements Runnable {
    public final Object target;
    public final int code;
    public final String text;
    public final int kind;

    public CallbackRunnable(Object target, int code, String text, int kind) {
        this.target = target;
        this.code = code;
        this.text = text;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 6: {
                DirectFetcher fetcher = (DirectFetcher) target;
                // The listener is read and called under the fetcher's lock, so code that changes
                // it under the same lock cannot swap it in the middle of this call.
                synchronized (fetcher) {
                    if (fetcher.listener != null) {
                        fetcher.listener.onRetry(code, text);
                    }
                }
                return;
            }
            default: {
                VdoPlayerFragment fragment = (VdoPlayerFragment) target;
                PlayerError error = new PlayerError(code, text, -1);
                // The CopyOnWriteArraySet is iterated over a snapshot, so a listener added during
                // this loop is not called this round.
                for (InitListener listener : fragment.initListeners) {
                    listener.onInitializationFailure(fragment.playerView, error);
                }
            }
        }
    }
}
