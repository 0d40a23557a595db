/*
 * A posted runnable that reports a successful init. run casts the callback's host to
 * VdoPlayerSupportFragment. It then passes that fragment's player view, the given Player and the
 * restored flag to each registered InitListener, in list order.
 */
package app.runnables;

import com.ralronia.aegis.player.VdoPlayerSupportFragment;

import app.player2.FragmentCallback;
import app.player2.InitListener;
import app.player2.Player;

/**
 * Hands a ready Player to the host listeners of a player fragment; kind 1 is
 * VdoPlayerSupportFragment (the only kind).
 */
public final class ReadyRunnable implements Runnable {
    public final FragmentCallback callback;
    public final Player player;
    public final boolean restored;
    public final int kind;

    public ReadyRunnable(FragmentCallback callback, Player player, boolean restored, int kind) {
        this.callback = callback;
        this.player = player;
        this.restored = restored;
        this.kind = kind;
    }

    @Override
    public void run() {
        // A host of any other type makes this cast throw ClassCastException.
        VdoPlayerSupportFragment fragment = (VdoPlayerSupportFragment) callback.host;
        for (InitListener listener : fragment.initListeners) {
            listener.onInitializationSuccess(fragment.playerView, player, restored);
        }
    }
}
