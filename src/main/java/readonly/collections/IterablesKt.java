package readonly.collections;

import app.license.LicenseUtils;
import app.util.StringUtils;

import java.util.Collection;

public abstract class IterablesKt extends LicenseUtils {

    public static final int collectionSizeOrDefault(Iterable iterable) {
        StringUtils.requireNotNull(iterable, "<this>");
        // Non-Collection iterables have no known size, so 10 is returned as an estimate.
        return iterable instanceof Collection ? ((Collection) iterable).size() : 10;
    }

}
