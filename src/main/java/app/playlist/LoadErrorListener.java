package app.playlist;

import android.net.Uri;

import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy;

/** Told of a playlist tracker's load errors; removed from the tracker by release. */
public interface LoadErrorListener {
    /**
     * After release the listener is off the tracker and hears no more errors.
     */
    void release();

    boolean onLoadError(Uri uri, LoadErrorHandlingPolicy.LoadErrorInfo error, boolean isFinal);
}
