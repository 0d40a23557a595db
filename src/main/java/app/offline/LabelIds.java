package app.offline;

/**
 * Holds a fixed list of string resource ids; the order of the array is kept as given.
 */
public final class LabelIds {

    public static final LabelIds INSTANCE = new LabelIds();
    public static final Integer[] RESOURCE_IDS = {
            2131952036,
            2131952037,
            2131952039,
            2131952034,
            2131952035,
            2131952038
    };
}
