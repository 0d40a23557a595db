/*
 * A view of a contiguous range of another ReadOnlyList. Each index is checked against the range
 * size and shifted by offset, so element 0 of the view is source element offset.
 */
package readonly.collections;

import com.google.common.base.Preconditions;
import kotlin.jvm.internal.Intrinsics;

import java.util.RandomAccess;

public final class ReadOnlySubList extends ReadOnlyList implements RandomAccess {

    public final ReadOnlyList source;
    public final int offset;
    public final int size;

    /**
     * The third argument acts as an exclusive end index, since size is endIndex - startIndex: (list,
     * 2, 5) views elements 2, 3 and 4.
     */
    public ReadOnlySubList(ReadOnlyList list, int startIndex, int endIndex) {
        super();
        Intrinsics.checkNotNullParameter(list, "list");
        source = list;
        offset = startIndex;
        // Requires 0 ≤ startIndex ≤ endIndex ≤ list.size(), otherwise it throws
        // IndexOutOfBoundsException. An empty range, where start equals end, is allowed.
        Preconditions.checkPositionIndexes(startIndex, endIndex, list.size());
        size = endIndex - startIndex;
    }

    @Override
    public final int getSize() {
        return size;
    }

    @Override
    public final Object get(int index) {
        // With offset 2 and size 3, get(1) reads source.get(3), and get(3) throws before the
        // source is touched.
        Preconditions.checkElementIndex(index, size);
        return source.get(offset + index);
    }

}
