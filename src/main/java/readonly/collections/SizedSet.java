/*
 * Lets a set subclass supply its size through elementCount, which size() returns.
 */
package readonly.collections;

import java.util.AbstractSet;
import java.util.Set;

public abstract class SizedSet extends AbstractSet implements Set {
    public abstract int elementCount();

    @Override
    public final int size() {
        return elementCount();
    }
}
