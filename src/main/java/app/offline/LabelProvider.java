package app.offline;

/**
 * Exposes the shared LabelIds instance as a constant for implementers.
 */
public interface LabelProvider {
    LabelIds DEFAULT_LABELS = LabelIds.INSTANCE;
    /** The same instance under the name ErrorReportClickListener reads. */
    LabelIds Companion = DEFAULT_LABELS;
}
