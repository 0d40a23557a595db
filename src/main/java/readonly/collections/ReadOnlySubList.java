package readonly.collections;

import app.check.RangeChecks;
import app.util.StringUtils;

import java.util.RandomAccess;

public final class ReadOnlySubList extends ReadOnlyList implements RandomAccess {

    public final ReadOnlyList source;
    public final int offset;
    public final int size;

    /**
     * The third argument acts as an exclusive end index, since size is count - startIndex: (list,
     * 2, 5) views elements 2, 3 and 4.
     */
    public ReadOnlySubList(ReadOnlyList list, int startIndex, int count) {
        super();
        StringUtils.requireNotNull(list, "list");
        source = list;
        offset = startIndex;
        RangeChecks.checkRange(startIndex, count, list.size2());
        size = count - startIndex;
    }

    @Override
    public final int size2() {
        return size;
    }

    @Override
    public final Object get(int index) {
        // index is checked against the view size, then shifted by offset into source.
        RangeChecks.checkElement(index, size);
        return source.get(offset + index);
    }

}
