package common;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * Playback location helper of the offline preparation (dispatch TaskRunnable kind 18).
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * A manifest kept on this device for the video (files/&lt;videoId&gt;.mpd, the cached manifests
     * the offline cleanup removes) is played from there; otherwise null, and the URL from the
     * spec is used. spec and licenseUrl identify the same offline item and are not needed to find
     * it.
     */
    public static Uri resolvePlaybackUri(Context context, String videoId, String spec, String licenseUrl) {
        // With no context or id there is nothing to look up, so the spec URL is used.
        if (context == null || videoId == null) {
            return null;
        }
        File manifest = new File(context.getFilesDir(), videoId + ".mpd");
        // Only a regular file counts; a directory of that name is ignored.
        return manifest.isFile() ? Uri.fromFile(manifest) : null;
    }

    /** Kotlin's parameter null check (Intrinsics.checkNotNullParameter), as the merged lambdas call it. */
    public static void requireParam(Object value, String name) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(value, name);
    }

    /** Kotlin's expression null check (Intrinsics.checkNotNullExpressionValue). */
    public static void requireValue(Object value, String expression) {
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(value, expression);
    }
}
