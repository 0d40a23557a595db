/*
 * Base for lists whose subclasses supply get and the size. Add, addAll, remove and set by index
 * all throw UnsupportedOperationException. Iteration, search, equality and hashing are built on
 * get through ReadOnlyListIterator, and subList returns a ReadOnlySubList view.
 */
package readonly.collections;

import kotlin.collections.AbstractCollection;
import kotlin.jvm.internal.Intrinsics;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public abstract class ReadOnlyList extends AbstractCollection implements List {

    @Override
    public final void add(int index, Object element) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public final boolean addAll(int index, Collection collection) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public final boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        // Any List with the same elements in the same order is equal, following the java.util.List
        // contract, so an ArrayList can equal this list.
        if (!(object instanceof List)) {
            return false;
        }
        Collection other = (Collection) object;
        Intrinsics.checkNotNullParameter(other, "other");
        // Checking size first guarantees that otherIterator has an element for each one ownIterator yields.
        if (size() != other.size()) {
            return false;
        }
        Iterator otherIterator = other.iterator();
        Iterator ownIterator = iterator();
        while (ownIterator.hasNext()) {
            if (!Intrinsics.areEqual(ownIterator.next(), otherIterator.next())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Uses the List.hashCode formula: start at 1, then for each element multiply by 31 and add its
     * hash, with null adding 0. For one element whose hash is 5, the result is 31*1+5 = 36.
     */
    @Override
    public final int hashCode() {
        Iterator it = iterator();
        int hashCode = 1;
        while (it.hasNext()) {
            Object next = it.next();
            hashCode = (hashCode * 31) + (next != null ? next.hashCode() : 0);
        }
        return hashCode;
    }

    /**
     * A linear scan from the front. Intrinsics.areEqual handles null elements and null arguments;
     * the result is -1 when no element matches.
     */
    @Override
    public int indexOf(Object element) {
        int index = 0;
        Iterator it = iterator();
        while (it.hasNext()) {
            if (Intrinsics.areEqual(it.next(), element)) {
                return index;
            }
            index++;
        }
        return -1;
    }

    @Override
    public final Iterator iterator() {
        return new ReadOnlyListIterator(this, 0);
    }

    @Override
    public int lastIndexOf(Object element) {
        // Starts after the last element and walks backward. Once previous() returns a match,
        // nextIndex() is that element's index: with size 3 and a match at 1, the cursor goes
        // 3→2→1, and the method returns 1.
        ListIterator iter = listIterator(size());
        while (iter.hasPrevious()) {
            if (Intrinsics.areEqual(iter.previous(), element)) {
                return iter.nextIndex();
            }
        }
        return -1;
    }

    @Override
    public final ListIterator listIterator() {
        return new ReadOnlyListIterator(this, 0);
    }

    @Override
    public final Object remove(int index) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public final Object set(int index, Object element) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    /**
     * Returns a view whose reads go through this list's get, not a copy.
     */
    @Override
    public final List subList(int fromIndex, int toIndex) {
        return new ReadOnlySubList(this, fromIndex, toIndex);
    }

    @Override
    public final ListIterator listIterator(int index) {
        return new ReadOnlyListIterator(this, index);
    }

}
