/*
 * Delivers a load error to the player's listeners as a task posted to the player's handler. Every
 * eventType branch does the same thing: it calls onLoadError with the current load's item, so
 * codes 0, 1, 2 and 26 behave alike. If the player has no load state when the task runs, the error
 * is dropped.
 */
package app.cast;

import java.util.Iterator;

import app.model.PlayerError;
import app.player2.PlayerListener;

public final class ErrorNotifier implements Runnable {
    public final CastPlayer player;
    public final PlayerError error;
    public final int eventType;

    public ErrorNotifier(CastPlayer castPlayer, PlayerError playerError, int eventType) {
        this.eventType = eventType;
        this.player = castPlayer;
        this.error = playerError;
    }

    @Override
    public final void run() {
        PlayerError error = this.error;
        CastPlayer cast = this.player;
        // The load state is read when the task runs, not when it was posted, so a load started in
        // between receives the error with its own item.
        switch (this.eventType) {
            case 0:
                if (cast.loadState != null) {
                    Iterator it = cast.listeners.iterator();
                    while (it.hasNext()) {
                        ((PlayerListener) it.next()).onLoadError(cast.loadState.item, error);
                    }
                    return;
                }
                return;
            case 1:
                if (cast.loadState != null) {
                    Iterator it2 = cast.listeners.iterator();
                    while (it2.hasNext()) {
                        ((PlayerListener) it2.next()).onLoadError(cast.loadState.item, error);
                    }
                    return;
                }
                return;
            default:
                if (cast.loadState != null) {
                    Iterator<PlayerListener> it3 = cast.listeners.iterator();
                    while (it3.hasNext()) {
                        (it3.next()).onLoadError(cast.loadState.item, error);
                    }
                    return;
                }
                return;
        }
    }
}
