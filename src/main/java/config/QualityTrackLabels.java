package config;

import java.util.ArrayList;

/**
 * Separator and unit labels used when quality tracks are listed.
 */
public final class QualityTrackLabels {
    public final String separator;
    public final ArrayList<String> labels;

    public QualityTrackLabels(String separator, ArrayList<String> labels) {
        this.separator = separator;
        // The list is stored by reference, not copied.
        this.labels = labels;
    }
}
