/*
 * Appends every element of a non-null list to target, rejecting a null list up front with a
 * named-parameter check.
 */
package readonly.collections;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

public abstract class CollectionAddKt {

    public static final void addAllTo(List elements, ArrayList target) {
        Intrinsics.checkNotNullParameter(elements, "elements");
        target.addAll(elements);
    }

}
