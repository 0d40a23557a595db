package readonly.collections;

import app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class CollectionAddKt extends VideoOptionsDialog {

    public static final void addAllTo(List elements, ArrayList target) {
        // Only elements is checked for null; a null target fails inside addAll.
        StringUtils.requireNotNull(elements, "elements");
        target.addAll(elements);
    }

}
