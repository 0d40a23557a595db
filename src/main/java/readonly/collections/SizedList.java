/*
 * Routes AbstractList's size() and remove(int) to the subclass's elementCount and removeAt;
 * subclasses still supply get.
 */
package readonly.collections;

import java.util.AbstractList;
import java.util.List;

public abstract class SizedList extends AbstractList implements List {

    @Override
    public final Object remove(int i) {
        return removeAt(i);
    }

    @Override
    public final int size() {
        return elementCount();
    }

    public abstract int elementCount();

    public abstract Object removeAt(int i);

}
