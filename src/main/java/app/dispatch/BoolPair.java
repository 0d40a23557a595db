/*
 * Immutable value pair of two booleans with field-by-field equality and a matching hash, plus a
 * shared all-false instance and two string keys that media3's max-radix encoding yields for
 * indices 0 and 1.
 */
package app.dispatch;

import java.util.Arrays;

import androidx.media3.common.util.Util;

public final class BoolPair {
    public static final BoolPair DEFAULT = new BoolPair(false, false);
    public static final String KEY_PRIMARY = Util.intToStringMaxRadix(0);
    public static final String KEY_SECONDARY = Util.intToStringMaxRadix(1);
    public final boolean primary;
    public final boolean secondary;

    public BoolPair(boolean primary, boolean secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }

    @Override
    public final boolean equals(Object o) {
        // Two pairs are equal only when both primary and secondary match; an object of any other
        // type, or null, is unequal.
        boolean eq = true;
        if (this == o) {
            return true;
        }
        if (!(o instanceof BoolPair)) {
            return false;
        }
        BoolPair other = (BoolPair) o;
        if (this.primary != other.primary) { eq = false; }
        return eq && this.secondary == other.secondary;
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{
            Boolean.valueOf(this.primary),
            Boolean.valueOf(this.secondary)
        });
    }
}
