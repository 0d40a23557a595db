package app.dispatch;

import androidx.media3.common.Player;
import androidx.media3.common.util.Consumer;

/**
 * Passes three fixed ints to a SessionHost.
 */
public final class ArgsConsumer implements Consumer {
    public final int firstValue;
    public final int secondValue;
    public final int thirdValue;

    public ArgsConsumer(int firstValue, int secondValue, int thirdValue) {
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.thirdValue = thirdValue;
    }

    @Override
    public final void accept(Object o) {
        int first = this.firstValue;
        int second = this.secondValue;
        int third = this.thirdValue;

        // The consumed object must be a SessionHost, or this throws ClassCastException.
        Player host = (Player) o;

        host.moveMediaItems(first, second, third);
    }
}
