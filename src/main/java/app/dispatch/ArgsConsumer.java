package app.dispatch;

import common.LicenseSession;

/**
 * Passes three fixed ints to a SessionHost.
 */
public final class ArgsConsumer implements LicenseSession {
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
        SessionHost host = (SessionHost) o;

        host.onValues(first, second, third);
    }
}
