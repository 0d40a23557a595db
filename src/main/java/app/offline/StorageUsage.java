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
     * Picks the largest unit that holds at least one whole unit, rounded to one decimal. Example:
     * 1.6e9 bytes gives "1.5 GB", 600 MB "600.0 MB". Under 52 bytes the result is "0.0 KB".
     */
    public static String formatSize(long bytes) {
        double kb = bytes / (double) 1024;
        double mb = kb / (double) 1024;
        double gb = mb / (double) 1024;
        if (gb >= 1) return Math.round(gb * 10) / 10.0 + " GB";
        if (mb >= 1) return Math.round(mb * 10) / 10.0 + " MB";
        return Math.round(kb * 10) / 10.0 + " KB";
    }
}
