package app.dispatch;

import androidx.media3.common.Player;
import androidx.media3.common.util.Consumer;

/**
 * Moves the media items of a Player from fromIndex (inclusive) to toIndex (exclusive) so that they
 * start at newIndex.
 */
public final class ArgsConsumer implements Consumer {
    public final int fromIndex;
    public final int toIndex;
    public final int newIndex;

    public ArgsConsumer(int fromIndex, int toIndex, int newIndex) {
        this.fromIndex = fromIndex;
        this.toIndex = toIndex;
        this.newIndex = newIndex;
    }

    @Override
    public final void accept(Object o) {
        // The consumed object must be a Player, or this throws ClassCastException.
        Player player = (Player) o;

        player.moveMediaItems(fromIndex, toIndex, newIndex);
    }
}
