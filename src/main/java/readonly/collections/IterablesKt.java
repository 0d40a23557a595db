/*
 * Gives a size hint for an iterable: its exact size when it is a Collection, and 10 for any other
 * iterable.
 */
package readonly.collections;

import kotlin.jvm.internal.Intrinsics;

import java.util.Collection;

public abstract class IterablesKt {

    public static final int collectionSizeOrDefault(Iterable iterable) {
        Intrinsics.checkNotNullParameter(iterable, "<this>");
        return iterable instanceof Collection ? ((Collection) iterable).size() : 10;
    }

}
