/*
 * A cursor over a ReadOnlyList, with index as the position between elements. next reads at index
 * and then advances, while previous steps back and then reads, so alternating the two returns the
 * same element. Every mutating method throws UnsupportedOperationException.
 */
package readonly.collections;

import com.google.common.base.Preconditions;

import java.util.ListIterator;
import java.util.NoSuchElementException;

public final class ReadOnlyListIterator implements ListIterator {

    public final ReadOnlyList source;
    public int index;

    public ReadOnlyListIterator(ReadOnlyList list, int startIndex) {
        source = list;
        // startIndex may equal size, which places the cursor after the last element, as
        // lastIndexOf needs. A value outside 0..size throws IndexOutOfBoundsException.
        Preconditions.checkPositionIndex(startIndex, list.size());
        index = startIndex;
    }

    @Override
    public final void add(Object element) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public final boolean hasNext() {
        // Reads source.size() on every call instead of caching it.
        return index < source.size();
    }

    @Override
    public final Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return source.get(index++);
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public final boolean hasPrevious() {
        return index > 0;
    }

    @Override
    public final int nextIndex() {
        return index;
    }

    @Override
    public final Object previous() {
        if (!hasPrevious()) {
            throw new NoSuchElementException();
        }
        return source.get(--index);
    }

    @Override
    public final int previousIndex() {
        return index - 1;
    }

    @Override
    public final void set(Object element) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

}
