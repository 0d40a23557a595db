package app.playlist;

import android.os.SystemClock;

/** The exclusion of one variant URI: excluded until blacklistUntil (elapsed realtime, ms). */
public final class BlacklistEntry {
    public long blacklistUntil;

    /** Excludes the entry for the given time from now. */
    public static void blacklist(BlacklistEntry entry, long durationMs) {
        // Example: at 1000 ms, 60000 gives 61000. A later call overwrites the time rather than
        // extending it.
        entry.blacklistUntil = SystemClock.elapsedRealtime() + durationMs;
    }
}
