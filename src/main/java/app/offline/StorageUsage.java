package app.offline;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Per-refresh totals for downloaded media. The id lists and byte sums are filled together, so each
 * list's size matches its byte total.
 */
public final class StorageUsage {

    public final ArrayList videos = new ArrayList<String>();
    public final ArrayList unusedLastWeek = new ArrayList<String>();
    public final ArrayList unusedLastMonth = new ArrayList<String>();
    public final Map lastPlayedDates;

    public long totalBytes = 0L;
    public long unusedWeekBytes = 0L;
    public long unusedMonthBytes = 0L;

    public StorageUsage(HashMap lastPlayedDates) {
        this.lastPlayedDates = lastPlayedDates;
    }

    /**
     * Each unit is rounded before the next division, so the checks below pick the largest unit
     * that rounds above zero. Example: 1.6e9 bytes gives 1562500 KB, 1526 MB, 1.0 GB, returned as
     * "1.0 GB". Under 512 bytes the result is "0.0 KB".
     */
    public static String formatSize(long v) {
        double kb = (double) Math.round(v / (double) 1024);
        double mb = (double) Math.round(kb / (double) 1024);
        double gb = (double) Math.round(mb / (double) 1024);
        if (gb > 0) return gb + " GB";
        if (mb > 0) return mb + " MB";
        return kb + " KB";
    }
}
