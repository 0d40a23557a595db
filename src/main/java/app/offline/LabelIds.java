/*
 * Singleton holding the string resource IDs of six report reasons in a fixed order, so an index
 * selects one label.
 */
package app.offline;

import com.ralronia.aegis.R;

public final class LabelIds {

    public static final LabelIds INSTANCE = new LabelIds();
    public static final Integer[] RESOURCE_IDS = {
            R.string.REPORT_NOT_PLAYING,
            R.string.REPORT_POOR_QUALITY,
            R.string.REPORT_SYNC_ISSUE,
            R.string.REPORT_AUDIO_ISSUE,
            R.string.REPORT_BUFFERING,
            R.string.REPORT_SOMETHING_ELSE
    };
}
