package app.util;

import android.os.Bundle;
import android.os.Parcel;
import android.util.Base64;
import android.util.Log;

import androidx.media3.common.MediaItem;

import app.player2.PlaybackInfo;

/**
 * Reads back the PlaybackInfo a stream player stored in a MediaItem: the "vdoInitParams" extra of
 * its metadata, a Base64 string of a marshalled Parcel (see BaseVdoPlayer).
 */
public final class DrmUtils {
    private DrmUtils() {
    }

    /** toInitParams under the name PlayerListener calls */
    public static PlaybackInfo getPlaybackInfo(MediaItem mediaItem) {
        return toInitParams(mediaItem);
    }

    /**
     * Returns null when the metadata has no extras or no "vdoInitParams" string, or when decoding
     * or unparcelling throws a RuntimeException.
     */
    public static PlaybackInfo toInitParams(MediaItem mediaItem) {
        Bundle extras = mediaItem.mediaMetadata.extras;
        String encoded = extras == null ? null : extras.getString("vdoInitParams");
        if (encoded == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            parcel.unmarshall(bytes, 0, bytes.length);
            // unmarshall leaves the position at the end of the data, so reading must restart at 0.
            parcel.setDataPosition(0);
            return parcel.readParcelable(PlaybackInfo.class.getClassLoader());
        } catch (RuntimeException e) {
            Log.getStackTraceString(e);
            return null;
        } finally {
            // Recycled on every path, including both returns.
            parcel.recycle();
        }
    }

    /**
     * The estimated size of a stream of the bitrate (bits/s) over the duration (ms), as a quality
     * row shows it: "12.3 MB" (or "1.2 GB").
     */
    public static String formatBitrate(int bitrate, long durationMs) {
        // The cast to double comes first so large products do not overflow int. E.g. 8,000,000
        // bits/s over 60,000 ms is 60,000,000 bytes, shown as "57.2 MB". Locale.US keeps "." as
        // the separator.
        double megabytes = (double) bitrate * (durationMs / 1000.0) / 8.0 / (1024 * 1024);
        return megabytes >= 1024 ? String.format(java.util.Locale.US, "%.1f GB", megabytes / 1024)
                : String.format(java.util.Locale.US, "%.1f MB", megabytes);
    }
}
