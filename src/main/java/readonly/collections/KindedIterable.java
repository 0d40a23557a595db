/*
 * Adapts one of three sources to a Kotlin Sequence, chosen by kind. Kind 0 treats source as an
 * Iterable, kind 1 as a Function2 block run through SequencesKt.iterator, and any other kind as a
 * ready-made Iterator that is returned as is on every call.
 */
package readonly.collections;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

import java.util.Iterator;

public final class KindedIterable implements Sequence {
    public final int kind;
    public final Object source;

    public KindedIterable(Object source, int kind) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final Iterator iterator() {
        switch (kind) {
            case 0:
                return ((Iterable) source).iterator();
            case 1: {
                Function2 block = (Function2) source;
                Intrinsics.checkNotNullParameter(block, "block");
                return SequencesKt.iterator(block);
            }
            default:
                return (Iterator) source;
        }
    }

}
