package readonly.collections;

import app.func.Block;
import app.license.LicenseUtils;
import app.seq.GeneratorIterator;
import app.seq.IterableSource;
import app.util.StringUtils;

import java.util.Iterator;

/**
 * kind selects how source is read: 0 as an Iterable, 1 as a Block run as a generator, anything
 * else as an Iterator. A mismatched source throws ClassCastException.
 */
public final class KindedIterable implements IterableSource {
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
                Block block = (Block) source;
                StringUtils.requireNotNull(block, "block");
                GeneratorIterator generator = new GeneratorIterator();
                // Each call starts a fresh generator, so the sequence can be iterated more than
                // once.
                generator.nextStep = LicenseUtils.createCoroutine(generator, generator, block);
                return generator;
            }
            default:
                // Returns the same Iterator on every call, so it can be traversed only once.
                return (Iterator) source;
        }
    }

}
