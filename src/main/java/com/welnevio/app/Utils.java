package com.welnevio.app;

import java.util.Locale;

/**
 * Small formatting helpers shared by the app's screens.
 */
public final class Utils {
    private Utils() {
    }

    /** A duration in milliseconds as a clock: "h:mm:ss" from one hour up, else "mm:ss". */
    public static String digitalClockTime(long ms) {
        // Negative input clamps to zero. For example, 3,725,000 ms gives "1:02:05" and 65,000 ms
        // gives "01:05"; minutes stay two-digit below an hour.
        long totalSeconds = Math.max(0, ms) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
