package app.offline;

/**
 * Exposes the shared LabelIds instance as a constant for implementers.
 */
public interface LabelProvider {
    LabelIds DEFAULT_LABELS = LabelIds.INSTANCE;
}
